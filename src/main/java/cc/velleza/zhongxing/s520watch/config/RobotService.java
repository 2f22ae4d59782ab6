package cc.velleza.zhongxing.s520watch.config;

import android.support.annotation.Keep;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The platform's account service: the R_* apis (log in, register, bindings).
 */
@Keep
@ApiService
public interface RobotService {

	/**
	 * 网络交互
	 *
	 * @param api  api字符串
	 * @param data 参数的JSON字符串
	 * @return the answer, its payload under "d"
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("/server/robotservice.asmx/{api}")
	Call<JsonObject> invoke(@Path("api") String api, @Body RequestBody data);

}
