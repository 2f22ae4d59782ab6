package cc.velleza.zhongxing.s520watch.fragment

/**
 * 亲子互动
 */
class OEMParentChildrenInteractionFragment(private val parentChildrenInteractionFragment: ParentChildrenInteractionFragment) : OEMBaseFragment() {

}
