package cc.velleza.zhongxing.s520watch.fragment

/**
 * 统计
 * */
class OEMChartsFragment(private val chartsFragment: ChartsFragment) : OEMBaseFragment() {



}
