package common.bus.core.core

import com.blankj.rxbus.RxBus

/** Posts an event that is only its tag. */
object RxBusUtils {
    @JvmStatic
    fun sendEvent(bus: RxBus, tag: String) {
        bus.post(Any(), tag)
    }
}
