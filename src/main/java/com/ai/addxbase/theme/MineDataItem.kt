package com.ai.addxbase.theme

import java.io.Serializable

/** One entry of the Mine page's grid: icon, label (or a ready label text) and its click code. */
class MineDataItem @JvmOverloads constructor(
    val icon: Int,
    val name: Int,
    val type: Int,
    val nameString: String? = null
) : Serializable
