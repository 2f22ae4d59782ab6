/*
 * Converts between JSON text and the app's bean classes, mostly through one shared Gson instance,
 * and can convert one bean into another by round-tripping it through JSON.
 */
package cn.yc.base.http.mapper

import android.util.Log

import cn.yc.base.bean.EdBean
import cn.yc.base.bean.EdBean.AudioinfosBean.ContentsBean
import cn.yc.base.bean.MusicTokenBean

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

class JsonMapper {

    /**
     * This is public because the public inline functions below read it, and Kotlin forbids public
     * inline code from touching private members.
     */
    val mGson = Gson()

    public fun mapperEdBean(json: String): EdBean? {
        val type = object : TypeToken<EdBean>() {}.type
        return mGson.fromJson<EdBean>(json, type)
    }

    public fun benaMapperJson(cls: Any): String {
        val json = mGson.toJson(cls)
        Log.e("JsonMapper", "benaMapperBean ${json}")
        return json
    }

    public inline fun <reified T> jsonMapperBean(json:String) :T{
        val type = object : TypeToken<T>() {}.type
        return mGson.fromJson(json, type)
    }

    /**
     * Copies a ContentsBean into T by JSON field name: fields that T lacks are dropped, and T's
     * extra fields keep Gson's defaults.
     */
    public inline fun <reified T> benaMapperBean(bean:ContentsBean):T{
        val gson1=mGson.toJson(bean)
        Log.e("JsonMapper", "benaMapperBean ${gson1}")
        val type = object : TypeToken<T>() {}.type
        return mGson.fromJson(gson1, type)
    }

    public fun mapperMusicToneBean(json: String):MusicTokenBean?{
        val gson = GsonBuilder().create()
        val bean = gson.fromJson(json, MusicTokenBean::class.java)
        Log.e("JsonMapper", "mapperMusicToneBean ${bean}  ${json}")
        return bean
    }
}
