package com.ai.guard.vicohome.utils

import com.ai.addx.model.response.CountryListResponse
import com.belvovia.common.utils.StringUtils
import java.text.Collator
import java.util.Locale

/** Orders region lists for the region picker. */
class CountrySort {
    companion object {
        /** By name in English alphabetical order (accents ignored), so the letter groups follow. */
        fun usSort(source: List<CountryListResponse.Country>): List<CountryListResponse.Country> {
            val collator = Collator.getInstance(Locale.US)
            return source.sortedWith { a, b ->
                collator.compare(StringUtils.replaceUnicode(a.name ?: ""), StringUtils.replaceUnicode(b.name ?: ""))
            }
        }
    }
}
