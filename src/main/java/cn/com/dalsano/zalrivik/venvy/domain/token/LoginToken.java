/*
 * Holds a login answer: message and status text plus a nested result carrying the token type and
 * token. Only the result and its token can be read back.
 */
package cn.com.dalsano.zalrivik.venvy.domain.token;

/**
 * The answer of a login: message, status and the token result.
 */
public class LoginToken {
    private String msg;
    private String status;
    private LoginTokenResult result;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public LoginTokenResult getResult() {
        return result;
    }

    public void setResult(LoginTokenResult result) {
        this.result = result;
    }

    /**
     * Static, so it can be created and filled without a LoginToken.
     */
    public static class LoginTokenResult {
        private String type;
        private String token;

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Null until setToken is called.
         */
        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
