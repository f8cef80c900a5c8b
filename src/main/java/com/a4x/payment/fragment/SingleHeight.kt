/*
 * Gives 40 dp converted to pixels through DensityUtils.
 */
package com.a4x.payment.fragment

import com.belvovia.common.utils.DensityUtils

private object SingleHeight: () -> Int {
    override fun invoke(): Int {
        return DensityUtils.dp2px(40f)
    }
}
