/*
 * Wraps one Fragment in a holder whose toString prints that fragment.
 */
package cc.velleza.zhongxing.s520watch.entity

import android.support.v4.app.Fragment

class FragmentBeanData(
        var mFragment: Fragment
) {
    override fun toString(): String {
        return "FragmentBeanData(mFragment=$mFragment)"
    }
}
