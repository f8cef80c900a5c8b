/*
 * Fills a bird model with an icon URL and a description from the recognize core, or returns null
 * when the bird has no match name.
 */
package com.a4x.a4xvideoanalysis.network

import com.ai.addx.model.response.BirdModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

private suspend fun CoroutineScope.buildBirdItemRequest(
    core: BirdRecognizeCore,
    birdItem: BirdModel
): BirdModel? {
    val matchName = birdItem.matchName
    if (matchName.isNullOrEmpty()) {
        return null
    }
    // Both requests start before either is awaited, so they run concurrently in the caller's
    // scope.
    val iconResult = async { core.requestBirdIcon(birdItem.enName) }
    val descResult = async { core.requestBirdDetail(matchName, birdItem.enName) }
    val desc = descResult.await()
    val picUrl = iconResult.await()
    birdItem.wikiBirdIcon = picUrl
    birdItem.wikiBirdDesc = desc
    return birdItem
}
