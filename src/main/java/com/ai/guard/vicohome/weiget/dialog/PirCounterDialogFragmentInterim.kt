package com.ai.guard.vicohome.weiget.dialog

import androidx.fragment.app.DialogFragment

/**
 * Interim version (owned by the push area; the real class is PirCounterDialogFragment.java, left
 * out of the build until that area lands it): the motion-message strip the library closes when
 * its list loads. Nothing in this build shows it.
 */
class PirCounterDialogFragment : DialogFragment()
