package cn.yc.base

import android.app.Application

/**
 * The Application type of the early-education module. The host app's Application extends it and
 * registers itself in [App] (App.newBuild), which the module reads for its context.
 */
open class BaseApp : Application()
