package cn.com.dalsano.zalrivik.venvy.url;

public class Release {
    //sdk build version
    public static final String SDK_VERSION = "1.6.0.16";
    //develop or online,bu id
    public static final String BU_ID = "liveos";
}
