package cc.velleza.zhongxing.s520watch.entity;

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
}
