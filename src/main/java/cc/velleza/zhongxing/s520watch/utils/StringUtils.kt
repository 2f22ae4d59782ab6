/*
 * Maps a relation keyword to one of the seven drawables that ListDialog also shows, and logs each
 * lookup.
 */
package cc.velleza.zhongxing.s520watch.utils

import android.util.Log

import cc.velleza.zhongxing.s520watch.R

class StringUtils  {
    companion object {
        fun searchBitmap(value: String): Int {
            Log.e("StringUtils", "searchBitmap value=" + value)
            // Matching is exact and case-sensitive, so "Father" or any other unknown value falls
            // back to the "other" image.
            return when (value) {
                "father" -> R.drawable.type_58_index01
                "mother" -> R.drawable.type_58_index02
                "grandpa" -> R.drawable.type_58_index03
                "grandma" -> R.drawable.type_58_index04
                "uncle" -> R.drawable.type_58_index05
                "auntie" -> R.drawable.type_58_index06
                "other" -> R.drawable.type_58_index07
                else -> R.drawable.type_58_index07

            }
        }
    }
}
