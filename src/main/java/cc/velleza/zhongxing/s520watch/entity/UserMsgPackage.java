package cc.velleza.zhongxing.s520watch.entity;

import java.util.ArrayList;

/**
 * A command of the push socket: its name and parameters.
 */
public class UserMsgPackage {
    public String CMD;
    public ArrayList<String> Parameters;

    public ArrayList<String> getParameters() {
        return Parameters;
    }

    public void setCMD(String CMD) {
        this.CMD = CMD;
    }

    public void setParameters(ArrayList<String> Parameters) {
        this.Parameters = Parameters;
    }
}
