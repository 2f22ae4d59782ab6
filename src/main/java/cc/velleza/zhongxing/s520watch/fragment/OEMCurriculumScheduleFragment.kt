package cc.velleza.zhongxing.s520watch.fragment

/**
 * 上课时间表
 * */
class OEMCurriculumScheduleFragment(private val curriculumScheduleFragment: CurriculumScheduleFragment): OEMBaseFragment() {
}
