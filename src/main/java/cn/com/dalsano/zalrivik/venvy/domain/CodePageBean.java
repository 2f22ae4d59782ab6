package cn.com.dalsano.zalrivik.venvy.domain;

/**
 * The page a ball opens to hand out a QR code, promo code or password: title, picture and code.
 */
public class CodePageBean {
    private String title;
    private String pic;
    private String code;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
