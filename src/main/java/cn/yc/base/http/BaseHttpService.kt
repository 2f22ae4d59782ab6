package cn.yc.base.http

/**
 * Base of the module's request services: each can cancel the request it has in flight.
 */
abstract class BaseHttpService {
    abstract fun cancelRequest()
}
