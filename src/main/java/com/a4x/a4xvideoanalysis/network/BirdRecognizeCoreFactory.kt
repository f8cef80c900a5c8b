package com.a4x.a4xvideoanalysis.network

// Shared instance, created on first access.
private val createBirdRecognizeCore: BirdRecognizeCore by lazy { BirdRecognizeCore() }
