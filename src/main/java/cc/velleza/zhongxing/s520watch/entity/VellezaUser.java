package cc.velleza.zhongxing.s520watch.entity;

import java.io.Serializable;

/**
 * A user of the watch platform, as R_loginUser_V2 returns it. PassWord is kept locally only for
 * the remembered-account list and re-login.
 */
public class VellezaUser implements Serializable {
    public String LoginName;
    public String PassWord;
    public String Username;
    public String Phone;
    /** "male", "female" or "" */
    public String Sex;
    /** yyyy-MM-dd */
    public String Birthday;
    public String ContactPerson;

    public String getContactPerson() {
        return ContactPerson;
    }

    public String getLoginName() {
        return LoginName;
    }

    public String getPassWord() {
        return PassWord;
    }

    public String getUsername() {
        return Username;
    }

    public void setLoginName(String LoginName) {
        this.LoginName = LoginName;
    }

    public void setPassWord(String PassWord) {
        this.PassWord = PassWord;
    }
}
