package com.ai.addxvideo.addxvideoplay

/**
 * A live view with the live-only operations (siren, light, motion tracking, voice changer).
 */
interface IAddxLiveView : IAddxView
