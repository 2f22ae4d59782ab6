package cc.velleza.zhongxing.s520watch.fragment

/**
 * 数字化围栏
 * */
class OEMElectronicfenceFragment(private val electronicfenceFragment: ElectronicfenceFragment) : OEMBaseFragment() {

}
