package cc.velleza.zhongxing.s520watch.utils;

import retrofit2.Callback;

/**
 * A Retrofit callback that also says how its response's "d" payload is to be read: as a list of
 * resultType (ResultIsArray) or as one resultType.
 */
public abstract class HttpCallback<T> implements Callback<T> {
    protected Class resultType;
    protected boolean ResultIsArray;

    public void setResultParseSetting(boolean isArray, Class type) {
        this.ResultIsArray = isArray;
        this.resultType = type;
    }
}
