/*
 * Holds a single App instance and the BaseApp last passed to newBuild. Each call replaces app,
 * even when the instance already exists.
 */
package cn.yc.base

class App private constructor() {
    companion object {
        private var _sing: App? = null
        var app: BaseApp? = null
            private set

        fun newBuild(application: BaseApp): App? {
            if (_sing == null)
                _sing = App()
            app = application
            return _sing
        }
    }

    init {
        _sing = this
    }
}
