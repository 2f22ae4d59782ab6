package cn.yc.base.utils

object Api {
    /** Base URL of the audio-content server (Retrofit needs the trailing "/"). */
    const val ED_API = "http://ed-api.example/"
}
