package cc.velleza.zhongxing.s520watch.entity;

import cc.velleza.zhongxing.s520watch.config.ApiAction;

/**
 * The outcome of one api call as handed to ApiAction.response: the api name, the parsed result,
 * the action that asked for it and whether the action judged it a success.
 */
public class ReturnValue<T> {
    public String api;
    public T result;
    public ApiAction acton;
    public boolean isSuccess;
}
