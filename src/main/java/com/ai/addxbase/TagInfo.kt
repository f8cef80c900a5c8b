package com.ai.addxbase

/** An AI tag of a recording: its name (string id), its icon and the tag string the cloud uses. */
data class TagInfo(val name: Int, val icon: Int, val tagName: String)
