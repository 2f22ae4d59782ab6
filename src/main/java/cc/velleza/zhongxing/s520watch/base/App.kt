/*
 * Keeps one process-wide App instance and the VellezaApplication it was last given; newBuild
 * creates the instance on first call and replaces the stored application on every call.
 */
package cc.velleza.zhongxing.s520watch.base

import cc.velleza.zhongxing.s520watch.config.VellezaApplication

/**
 * 全局Application实例 用于管理
 */
class App private constructor() {

    //保存App上下文环境
    companion object {
        private var _sing: App? = null
        var app: VellezaApplication? = null
            private set
        fun newBuild(application: VellezaApplication): App? {
            if (_sing == null) {
                _sing = App()
            }
            app = application
            return _sing
        }
    }

    init {
        _sing = this
    }
}
