package cc.velleza.zhongxing.s520watch.entity;

import java.util.Locale;

/**
 * A platform server the user can choose (GetServerList): its domain, login key and names.
 */
public class ServerListEntity {
    public String Domain;
    public String Key;
    public String Name;
    public String EN_Name;

    public String getDomain() {
        return Domain;
    }

    public String getEN_Name() {
        return EN_Name;
    }

    public String getKey() {
        return Key;
    }

    public String getName() {
        return Name;
    }

    /** The name shown in the server picker: Name in Chinese, EN_Name otherwise, as the login page shows it. */
    @Override
    public String toString() {
        return "zh".equals(Locale.getDefault().getLanguage()) ? Name : EN_Name;
    }
}
