/*
 * Runs network requests for an ApiAction in three ways: asynchronously through Retrofit, on a new
 * background StoppableThread, or synchronously on the caller's thread. A static table, built once
 * from ApiAction's declared methods that take (Context, Map), lets a request be dispatched by the
 * name Api.getApi returns for an id. Background results are wrapped in a ReturnValue and posted to
 * this instance's Handler, whose handleMessage calls the action's response on the Handler's
 * thread. Started threads go into one static list shared by all instances, so stopThread can end
 * them by a name prefix built from the context class and api name.
 */
package cc.velleza.zhongxing.s520watch.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.GpsService;
import cc.velleza.zhongxing.s520watch.config.RobotService;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ApiExcutor {
    /**
     * Shared ApiAction instance on which the reflective store methods are invoked, whatever action
     * the caller passed.
     */
    private static final ApiAction defalutAction = ApiAction.defalutAction;
    /**
     * Keyed by method name; holds only ApiAction methods whose parameters are exactly (Context,
     * Map).
     */
    private static final Map<String, Method> store = new HashMap<>();
    /**
     * Static, so threads started by every ApiExcutor instance land in one list; stopThread(int)
     * picks out this instance's threads by the context class name in their thread names.
     */
    private static final List<StoppableThread> threadPool = new ArrayList<>();
    private Context context;
    private Handler mHandler;
    static {
        // setAccessible lets private ApiAction methods be called too; methods of any other shape
        // are skipped and cannot be reached by name.
        for(Method method:ApiAction.class.getDeclaredMethods()){
            Class<?>[] parmTypes=method.getParameterTypes();
            if(parmTypes.length==2&&parmTypes[0]==Context.class&&parmTypes[1]==Map.class){
                method.setAccessible(true);
                store.put(method.getName(),method);
            }
        }
    }

    public void onDestory(){
        defalutAction.onDestroy(Api.getPopMessage);
    }

    public static ApiExcutor newInstance(Context context){
        return new ApiExcutor(context);
    }

    public Handler getHandler() {
        return mHandler;
    }

    private ApiExcutor(Context context){
        this.context=context;
        // The no-argument Handler binds to the looper of the thread that calls newInstance;
        // handleMessage expects msg.obj to be a ReturnValue with acton set, as excuteOnNewThread
        // fills it.
        mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ReturnValue r= (ReturnValue) msg.obj;
                r.acton.response(r);
            }
        };
    }

    /**
     * 使用Retrofit方式调用网络
     */
    public Call excuteWithRetrofit(final int api, final ApiAction action){
        // Parses the Retrofit body, whose payload sits under key "d", using the resultType and
        // ResultIsArray read from HttpCallback, then reports through action.response or, via
        // onFailure, action.onError.
        final HttpCallback callback = new HttpCallback<JsonObject>(){
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try{
                    JsonObject jsonObject = response.body();
                    ReturnValue retValue = new ReturnValue();
                    String key = Api.getApi(api);
                    retValue.api = key;
                    Log.w("excuteWithRetrofit", "call api:" + retValue.api + ",result:" + jsonObject);
                    // If the action's context is an Activity that is finishing, the result is
                    // dropped: neither response nor onError is called.
                    if (action.mContext != null) {
                        Context ctx = (Context) action.mContext.get();
                        if (Activity.class.isInstance(ctx) && ((Activity) ctx).isFinishing()) {
                            Log.w("excuteWithRetrofit", "当前Activity:" + ApiExcutor.this.context.getClass().getName() + "正在销毁,不再响应网络请求!!!");
                            action.mContext=null;
                            return;
                        }
                    }
                    if (resultType != null) {
                        // Dates arrive as strings; NetHelper.parseDate must turn them into epoch
                        // milliseconds for Long.parseLong, and any failure yields a null Date
                        // instead of aborting the whole parse.
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                                    @Override
                                    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                        if (!(json instanceof JsonPrimitive)) {
                                            throw new JsonParseException("The date should be a string value");
                                        }
                                        try {
                                            String value=json.getAsString();
                                            long timstamp=Long.parseLong(NetHelper.parseDate(value));
                                            Date date = new Date(timstamp);
                                            return date;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return null;
                                        }
                                    }
                                })
                                .create();
                        // Array mode converts each element of "d" to resultType one by one. If "d"
                        // is missing or empty, result and isSuccess keep whatever a new
                        // ReturnValue holds, yet response is still called.
                        if (ResultIsArray) {
                            Type targetType = new TypeToken<ArrayList<JsonObject>>() {}.getType();
                            if (jsonObject.has("d")) {
                                JsonArray array = jsonObject.getAsJsonArray("d");
                                ArrayList<JsonObject> jsons = gson.fromJson(array, targetType);
                                List resultValue = new ArrayList<Object>();
                                if (jsons != null && jsons.size() > 0) {
                                    for (JsonObject json : jsons) {
                                        Object entity = gson.fromJson(json, resultType);
                                        resultValue.add(entity);
                                    }
                                    retValue.result = resultValue;
                                    retValue.isSuccess = action.isSuccessed(resultValue);
                                }
                            } // 可能是空json
                            action.response(retValue);
                        } else {
                            // Single mode picks a conversion by resultType: String, an org.json
                            // JSONArray or JSONObject rebuilt from the JSON text, a Gson-mapped
                            // object, or, for types JSONHelper.isSingle accepts, a Boolean, Number
                            // or String from the primitive. A missing or JSON-null "d" gives a
                            // null result that is still passed to isSuccessed and response.
                            JsonElement json = jsonObject.get("d");
                            Object resultValue = null;
                            if (json != null && !json.isJsonNull()) {
                                if (resultType == String.class) {
                                    JsonPrimitive primitive = json.getAsJsonPrimitive();
                                    resultValue = primitive.getAsString();
                                } else if (resultType == JSONArray.class) {
                                    JsonArray array = json.getAsJsonArray();
                                    resultValue = new JSONArray(array.toString());
                                } else if (resultType == JSONObject.class) {
                                    resultValue = new JSONObject(json.getAsJsonObject().toString());
                                } else {
                                    if (!JSONHelper.isSingle(resultType)) {
                                        resultValue = gson.fromJson(json.getAsJsonObject(), resultType);
                                    } else {
                                        JsonPrimitive primitive = json.getAsJsonPrimitive();
                                        if (primitive != null) {
                                            if (primitive.isBoolean()) {
                                                resultValue = primitive.getAsBoolean();
                                            } else if (primitive.isNumber()) {
                                                resultValue = primitive.getAsNumber();
                                            } else {
                                                resultValue = primitive.getAsString();
                                            }
                                        }
                                    }
                                }
                            }
                            retValue.result = resultValue;
                            retValue.isSuccess = action.isSuccessed(resultValue);
                            action.response(retValue);
                        }
                    } else {
                        // Without a resultType nothing can be parsed, so the call is reported as a
                        // failure.
                        onFailure(call, new RuntimeException("HttpCallback.resultType不能为null"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Any conversion error, such as "d" holding the wrong JSON kind, reaches
                    // action.onError through onFailure.
                    onFailure(call,e);
                }finally {
                    // Runs on every path, including the early return, so the action no longer
                    // holds its context holder after a response.
                    action.mContext=null;
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                if (e != null) Log.e("excuteWithRetrofit", e.toString());
                action.onError(e);
            }
        };
        // The service interface comes from Api.isPlatformService(api, 1): RobotService when true,
        // otherwise GpsService. The returned Call lets the caller cancel the request.
        return action.request(Api.getApi(api),Api.isPlatformService(api,1)==true?RobotService.class:GpsService.class,callback);
    }

    /**
     * 启动后台线程执行网络请求
     */
    public <T> void excuteOnNewThread(final int apiId,final ApiAction<T> acton,final Map<String, Object> parmas){
        final String api=  Api.getApi(apiId);
        // Names follow the pattern context simple name, "[api]@", start time; for a context class
        // Home and api "x" that gives Home[x]@ followed by the millis. stopThread(int) depends on
        // this exact prefix.
        StoppableThread thread = new StoppableThread(context.getClass().getSimpleName() + "[" + api + "]@" + System.currentTimeMillis()) {

            @Override
            protected void taskBody() throws InterruptedException {
                Log.e("Activity", "taskBody" + this.toString());
                try {
                    // invoke prefers a store method over acton.request; the result reaches
                    // response through mHandler, while exceptions call onError directly on this
                    // background thread.
                    T object = invoke(apiId, acton, parmas,api);
                    ReturnValue retValue = new ReturnValue();
                    retValue.api = api;
                    retValue.result = object;
                    retValue.acton = acton;
                    retValue.isSuccess = acton.isSuccessed(object);

                    Message msg = ApiExcutor.this.mHandler.obtainMessage();
                    msg.obj = retValue;
                    mHandler.sendMessage(msg);
                }catch (Exception e){
                    acton.onError(e);
                }
            }
        };
        // Unlike the threads in enableServiceTask, this one is flagged with setRunOnlyOnce(true);
        // it stays in threadPool until a stopThread call removes it.
        thread.setRunOnlyOnce(true);
        threadPool.add(thread);
        thread.start();
    }

    /**
     * 在当前线程同步执行网络请求
     */
    public <T> T excuteOnCurrentThread(int apiId,ApiAction<T> acton,Map<String, Object> parmas){
        // Priority is the opposite of invoke: a non-null acton is always used, and store is
        // consulted only when acton is null. Reflection errors are printed and give null, and an
        // api missing from store returns null.
        String api= Api.getApi(apiId);
        T value=null;
        if(acton!=null){
            //自定义ApiAction的请求
            value=  acton.request(apiId);
        }else{
            //ApicExcutor默认ApiAction的请求
            if(store.containsKey(api)){
                Method m= store.get(api);
                try {
                    value=(T) m.invoke(defalutAction,context,parmas);
                    return value;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } else {
              return null;
            }
        }
        return value;
    }

    /**
     * Checks store first, so a default ApiAction method shadows acton.request for the same api.
     * Argument and access errors are printed and yield null, while an exception thrown inside the
     * target method is rethrown as the cause of a RuntimeException, which excuteOnNewThread passes
     * to onError.
     */
    private <T> T invoke(int apiId,ApiAction<T> acton,Map<String, Object> parmas,String api) throws InterruptedException {
        T object=null;
        //优先查找ApiAction的默认实现方法
        if(store.containsKey(api)){
            Method m= store.get(Api.getApi(apiId));
            try {
                object=(T) m.invoke(defalutAction,context,parmas);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        }else{
            object= acton.request(apiId);
        }
        return object;
    }

    /**
     * 启动后台服务任务
     */
    public <T> void  enableServiceTask(final int apiId,final ApiAction<T> acton,final  Map<String, Object> parms,boolean useThread) {
        // Service tasks discard invoke's result and call no action callback. With useThread the
        // task runs on a named thread that stopThread can end; otherwise it runs inline and blocks
        // the caller.
        final String api=  Api.getApi(apiId);
        if(useThread){
            StoppableThread thread=new StoppableThread(context.getClass().getSimpleName()+"["+api+"]@"+System.currentTimeMillis()){

                @Override
                protected void taskBody() throws InterruptedException {
                    invoke(apiId,acton,parms,api);
                }
            };
            threadPool.add(thread);
            thread.start();
        }else{
            try {
                invoke(apiId,acton,parms,api);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops this context's threads for one api, matched by the prefix such as Home[x]@, through
     * StoppableThread.stopThreadByName, and drops them from the shared list even when they have
     * already finished.
     */
    public void stopThread(int apiId){
        String threadNameExpr=context.getClass().getSimpleName()+"["+Api.getApi(apiId)+"]@";
        for(int i=0;i<threadPool.size();i++){
            StoppableThread t=threadPool.get(i);
            if(t!=null&&t.getName().startsWith(threadNameExpr)){
                if(t.isAlive())
                    StoppableThread.stopThreadByName(t.getName());
                threadPool.remove(t);
                // Step back because remove shifted the next element into index i.
                i--;
            }
        }
    }

    /**
     * Terminates every live thread in the shared list, including those started by other ApiExcutor
     * instances, and removes each non-null entry, with the same index step-back as above.
     */
    public void stopThread(){
        for(int i=0;i<threadPool.size();i++){
            StoppableThread t=threadPool.get(i);
            if(t!=null){
                if(t.isAlive())
                    t.terminate();
                threadPool.remove(t);
                i--;
            }
        }
    }

}
