package cn.yc.base

/**
 * The part of [text] before the first [sep], or the whole text when it has none. For "title@key"
 * entries this is the title; the key is the part from [sep] on.
 */
fun search(text: String, sep: String): String {
    val index = text.indexOf(sep)
    return if (index < 0) text else text.substring(0, index)
}
