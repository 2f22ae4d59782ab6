package cc.velleza.zhongxing.s520watch.utils

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

/**
 * subStringByChar("abcdefg")
 * subStringByChar("abcdefg", startChar = 'b', firstStartCharIndexFrom = 0, lastEndCharIndexTo = "abcdefg".length - 1, endChar = 'f')
 * subStringByChar("abcdefg", startChar = 'b')
 * subStringByChar("abcdefg", endChar = 'f')
 *
 * startChar = '\n' means start from 0
 * endChar = '\n' means end at the last char
 *
 * @param firstStartCharIndexFrom 指定只在这个位置之后查找chars  默认只在第一个字符之后查找
 * @param lastEndCharIndexTo 指定只在这个位置之前查找chars 默认只在至到最后一个字符查找
 * @param startChar
 * @param endChar
 */
fun String.subStringByChar(startChar: Char = '\n', firstStartCharIndexFrom: Int = 0, lastEndCharIndexTo: Int = this.length, endChar: Char = '\n'): String {
    // '\n' is the "not given" sentinel, so a newline can never be searched for. With both unset
    // the range arguments are ignored too.
    if (startChar == '\n' && endChar == '\n') {
        return this
    }

    var thisStr = this
    // Indexes below are relative to the trimmed range, not the original string.
    if (firstStartCharIndexFrom != 0 || lastEndCharIndexTo != this.length) {
        thisStr = thisStr.substring(firstStartCharIndexFrom, lastEndCharIndexTo)
    }

    val s = if (startChar == '\n') {
        0
    } else {
        // The start char is kept and the end char dropped: "abcdefg" with 'b' and 'f' gives 1..5,
        // "bcde". An absent char gives -1 and substring throws.
        thisStr.indexOf(startChar)
    }
    val e = if (endChar == '\n') {
        thisStr.length
    } else {
        thisStr.lastIndexOf(endChar)
    }
    return thisStr.substring(s, e)
}

fun View.setBackgroundDrawableCompat(background: Drawable?) {
    // setBackground exists only from API 16; older devices need the deprecated setter.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
        this.background = background
    } else {
        this.setBackgroundDrawable(background)
    }
}

fun View.getVewGroupParent(): ViewGroup? {
    val parent = this.parent
    if(parent is ViewGroup){
        return parent
    }
    return null
}
