/*
 * Parses a login response into a LoginToken, whose "result" object is parsed again by the inner
 * ParseResultUtil for its type and token. Only the one-argument constructor stores a parsed token
 * for getToken. parseData returns a new bean and leaves the stored one alone, and the no-argument
 * constructor leaves it null.
 */
package cn.com.dalsano.zalrivik.venvy.util.parse;

import cn.com.dalsano.zalrivik.venvy.domain.token.LoginToken;
import cn.com.venvy.common.interf.IParseJson;

import org.json.JSONObject;

public class ParseLoginToken implements IParseJson<LoginToken, String> {

    private LoginToken loginToken;

    public ParseLoginToken() {
    }

    public ParseLoginToken(String data) {
        loginToken = parseData(data);
    }

    public String getToken() {
        if (loginToken != null && loginToken.getResult() != null) {
            return loginToken.getResult().getToken();
        }
        // With nothing stored, or no result, the token is "" rather than null.
        return "";
    }

    @Override
    public LoginToken parseData(String jsonData) {
        LoginToken loginToken = new LoginToken();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            loginToken.setMsg(jsonObject.optString("msg"));
            loginToken.setStatus(jsonObject.optString("status"));
            // "result" is read back as text, the JSON of that object, and parsed again. If it is
            // absent the text is "", the inner parse fails, and an empty result bean is still set.
            String resultJsonStr = jsonObject.optString("result");
            ParseResultUtil parseResultUtil = new ParseResultUtil();
            loginToken.setResult(parseResultUtil.parseData(resultJsonStr));
        } catch (Exception e) {
        }
        return loginToken;
    }

    private class ParseResultUtil implements IParseJson<LoginToken.LoginTokenResult, String> {

        @Override
        public LoginToken.LoginTokenResult parseData(String data) {
            LoginToken.LoginTokenResult loginTokenResult = new LoginToken.LoginTokenResult();
            try {
                JSONObject jsonObject = new JSONObject(data);
                loginTokenResult.setType(jsonObject.optString("type"));
                loginTokenResult.setToken(jsonObject.optString("token"));
            } catch (Exception e) {
            }
            return loginTokenResult;
        }
    }
}
