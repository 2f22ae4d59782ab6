package cc.velleza.zhongxing.s520watch.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.GpsMqttService;
import cc.velleza.zhongxing.s520watch.config.GpsService;
import cc.velleza.zhongxing.s520watch.config.RobotService;
import cc.velleza.zhongxing.s520watch.config.TulingService;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Requests to the watch platform, an ASP.NET web service: a POST of the parameters as JSON to
 * {domain}/.../{api}, answered with JSON whose payload is under "d". The domain is the one chosen
 * in VellezaConfig. Callers may write the parameters as single-quoted pseudo-JSON; they are sent
 * as valid JSON.
 */
public class NetHelper {
    private static final String TAG = "NetHelper";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static NetHelper instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /** Answers of asynchronous calls arrive on the main thread, as on a device. */
    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };
    private Retrofit retrofit;
    private String retrofitBaseUrl;

    public static synchronized NetHelper getInstance() {
        if (instance == null) {
            instance = new NetHelper();
        }
        return instance;
    }

    /** Retrofit on the current domain, made anew when the domain changes. */
    private synchronized Retrofit retrofit() {
        String domain = VellezaConfig.getVariableDOMAIN();
        String baseUrl = domain.endsWith("/") ? domain : domain + "/";
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .callbackExecutor(mainThread)
                    .addConverterFactory(GsonConverterFactory.create(JSONHelper.GSON))
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }

    /**
     * Calls the api of the service with the JSON parameters. With sync the call runs on this
     * thread and the callback is called before this returns; otherwise the answer comes later on
     * the main thread. TulingService takes the parameters as form fields.
     *
     * @return the call, or null when it could not be made (the callback then has the failure)
     */
    public Call invoke(String api, boolean sync, String json, Class<?> service, HttpCallback callback) {
        Call call;
        try {
            call = newCall(api, json, service);
        } catch (RuntimeException e) {
            Log.e(TAG, "call api:" + api + " not made", e);
            callback.onFailure(null, e);
            return null;
        }
        start(call, sync, callback);
        return call;
    }

    /** Uploads the multipart fields to {domain}/Server/{api} of the service. */
    public Call uploadFile(String api, boolean sync, Class<?> service, Map<String, RequestBody> args, HttpCallback callback) {
        Call call;
        try {
            call = ((GpsService) retrofit().create(service)).uploadFile(api, args);
        } catch (RuntimeException e) {
            Log.e(TAG, "upload to " + api + " not made", e);
            callback.onFailure(null, e);
            return null;
        }
        start(call, sync, callback);
        return call;
    }

    /** Calls the api (by its id, on its platform's service) and reads "d" as the type; null on failure. */
    public <T> T invoke(int apiId, Map<String, ?> params, Class<T> type, Context context) {
        return invoke(apiId, prepareParams(params), type, context);
    }

    /** Calls the api (by its id, on its platform's service) and reads "d" as the type; null on failure. */
    public <T> T invoke(int apiId, String json, Class<T> type, Context context) {
        JsonElement d = requestPayload(apiId, json, context);
        if (d == null) return null;
        try {
            return parse(d, type);
        } catch (Exception e) {
            Log.e(TAG, "call api:" + Api.getApi(apiId) + ", cannot read " + d + " as " + type.getSimpleName(), e);
            return null;
        }
    }

    /** Like invoke, for an answer whose "d" is an array: each element read as the type. */
    public <T> List<T> invokeReturnCollection(int apiId, Map<String, ?> params, Class<T> type, Context context) {
        return invokeReturnCollection(apiId, prepareParams(params), type, context);
    }

    /** Like invoke, for an answer whose "d" is an array: each element read as the type. */
    public <T> List<T> invokeReturnCollection(int apiId, String json, Class<T> type, Context context) {
        JsonElement d = requestPayload(apiId, json, context);
        if (d == null) return null;
        try {
            List<T> list = new ArrayList<>();
            for (JsonElement element : d.getAsJsonArray()) {
                list.add(parse(element, type));
            }
            return list;
        } catch (Exception e) {
            Log.e(TAG, "call api:" + Api.getApi(apiId) + ", cannot read " + d + " as a list of " + type.getSimpleName(), e);
            return null;
        }
    }

    /** The parameters as a JSON object. */
    public static String prepareParams(Map<String, ?> params) {
        return params == null ? "{}" : JSONHelper.toComplexJSON(params);
    }

    /** The milliseconds, as text, of an ASP.NET date "/Date(ms)/"; other text comes back as it is. */
    public static String parseDate(String date) {
        return JSONHelper.dateMillis(date);
    }

    /** Whether a network is connected; with wifiOnly, whether WiFi is. */
    public static boolean checkNetWorkStatus(Context context, boolean wifiOnly) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return !wifiOnly || info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private Call<?> newCall(String api, String json, Class<?> service) {
        Object s = retrofit().create(service);
        if (s instanceof TulingService) {
            return ((TulingService) s).invoke(api, toFieldMap(json));
        }
        RequestBody body = RequestBody.create(JSON_TYPE, toJsonBody(json));
        if (s instanceof RobotService) {
            return ((RobotService) s).invoke(api, body);
        }
        if (s instanceof GpsMqttService) {
            return ((GpsMqttService) s).invoke(api, body);
        }
        return ((GpsService) s).invoke(api, body);
    }

    @SuppressWarnings("unchecked")
    private static void start(Call call, boolean sync, Callback callback) {
        if (!sync) {
            call.enqueue(callback);
            return;
        }
        Response response;
        try {
            response = call.execute();
        } catch (Exception e) {
            callback.onFailure(call, e);
            return;
        }
        callback.onResponse(call, response);
    }

    /** The "d" of the api's answer, or null when the call fails or the answer has none. */
    private JsonElement requestPayload(int apiId, String json, Context context) {
        String api = Api.getApi(apiId);
        if (context != null && !checkNetWorkStatus(context, false)) {
            Log.w(TAG, "call api:" + api + " skipped: no network");
            return null;
        }
        Class<?> service = Api.isPlatformService(apiId, Api.Platform_RobotService) ? RobotService.class
                : Api.isPlatformService(apiId, Api.Platform_MqttService) ? GpsMqttService.class : GpsService.class;
        try {
            Response<?> response = newCall(api, json, service).execute();
            Object body = response.body();
            Log.w(TAG, "call api:" + api + ",result:" + (response.isSuccessful() ? body : "HTTP " + response.code()));
            if (!response.isSuccessful() || !(body instanceof JsonObject)) {
                return null;
            }
            JsonElement d = ((JsonObject) body).get("d");
            return d == null || d.isJsonNull() ? null : d;
        } catch (Exception e) {
            Log.e(TAG, "call api:" + api + " failed", e);
            return null;
        }
    }

    /** Reads a payload the way ApiExcutor does: text, org.json trees, scalars, or beans. */
    @SuppressWarnings("unchecked")
    private static <T> T parse(JsonElement d, Class<T> type) throws Exception {
        if (d.isJsonNull()) return null;
        if (type == String.class) {
            return (T) (d.isJsonPrimitive() ? d.getAsString() : d.toString());
        }
        if (type == JSONArray.class) {
            return (T) new JSONArray(d.toString());
        }
        if (type == JSONObject.class) {
            return (T) new JSONObject(d.toString());
        }
        return JSONHelper.GSON.fromJson(d, type);
    }

    /** The pseudo-JSON parameters as valid JSON; none gives {}. */
    private static String toJsonBody(String json) {
        if (json == null || json.trim().isEmpty()) {
            return "{}";
        }
        return JSONHelper.GSON.toJson(JsonParser.parseString(json));
    }

    /** The parameters of a JSON object as form fields: text as it is, anything else as its JSON. */
    private static Map<String, String> toFieldMap(String json) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (json == null || json.trim().isEmpty()) {
            return fields;
        }
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            fields.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return fields;
    }
}
