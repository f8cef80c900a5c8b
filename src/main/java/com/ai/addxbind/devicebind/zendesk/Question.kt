package com.ai.addxbind.devicebind.zendesk

import java.io.Serializable

/** One of the problems a user can report: its place in the list, its text, the issue key sent with it. */
data class Question(val index: Int, val text: String, var isCheck: Boolean, val issue: String) : Serializable
