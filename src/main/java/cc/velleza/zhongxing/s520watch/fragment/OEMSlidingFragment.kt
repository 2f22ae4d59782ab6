/*
 * Wraps a SlidingFragment and leaves every inherited OEM hook at its empty default.
 */
package cc.velleza.zhongxing.s520watch.fragment

class OEMSlidingFragment(private val actionsFragment: SlidingFragment) : OEMBaseFragment() {


}
