package cc.velleza.zhongxing.s520watch.fragment

const val RequestCode = 0xff234d
/**
 * Extra name under which the icon dialog returns the chosen grid position.
 */
const val Key_ContactIconTypePosition = "ContactIconTypePosition"
