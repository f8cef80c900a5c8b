package com.ai.addxbase

import com.ai.addx.model.request.FilterEntry

/**
 * Which recordings a video-list query asks for: the filter its builder holds.
 */
class VideoConfig(val builder: Builder) {
    class Builder {
        var filterEntry: FilterEntry = FilterEntry()

        fun build() = VideoConfig(this)
    }
}
