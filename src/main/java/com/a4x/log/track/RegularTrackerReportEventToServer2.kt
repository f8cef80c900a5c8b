/*
 * Runs the local storage processing of the shared event stream as a suspending call.
 */
package com.a4x.log.track

import com.a4x.log.service.EventStream

internal suspend fun reportEventToServer2() {
    EventStream.sInstance.localStorage.process()
}
