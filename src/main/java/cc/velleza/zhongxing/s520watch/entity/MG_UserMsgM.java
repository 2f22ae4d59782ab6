package cc.velleza.zhongxing.s520watch.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A message between the user and a watch: pushes from the platform (alarms, replies, locations,
 * steps, temperature, attendance, pictures, voice) and the user's own voice and text messages.
 * Stored locally in the table MG_UserMsgM.
 */
public class MG_UserMsgM implements Serializable {
    public String _id;
    public String From;
    public String To;
    /** login name of the user the message was received for */
    public String UserId;
    public String Title;
    public String Context;
    public String ContextData;
    /** kind tag such as [SHX520_434B_Voice] */
    public String Desc;
    /** 1 alarm, 2 reply */
    public int MsgType;
    /** 1 SOS, 52 Bluetooth disconnected, 53 fall/protect, 85/86 safe area */
    public int AlarmType;
    public Date CreateTime;
    public int IsRead;
    public String Url;
    public String IsTODevice;
    /** 1 waiting, 2 sending, 3 sent, -1 failed */
    public int SendState;
    public boolean IIsSender;
    public Local Local;
    /** "lat,lng" of Local */
    public String OffsetLatlng;
    /** map link found in Local.A_Desc */
    public String Local_desc;
    public String From_U_Image;

    public String getContext() {
        return Context;
    }

    public String getContextData() {
        return ContextData;
    }

    public Date getCreateTime() {
        return CreateTime;
    }

    public String getDesc() {
        return Desc;
    }

    public String getFrom() {
        return From;
    }

    public String getFrom_U_Image() {
        return From_U_Image;
    }

    public boolean getIIsSender() {
        return IIsSender;
    }

    public int getIsRead() {
        return IsRead;
    }

    public String getIsTODevice() {
        return IsTODevice;
    }

    public Local getLocal() {
        return Local;
    }

    public int getMsgType() {
        return MsgType;
    }

    public int getSendState() {
        return SendState;
    }

    public String getTitle() {
        return Title;
    }

    public String getTo() {
        return To;
    }

    public String getUrl() {
        return Url;
    }

    public String get_id() {
        return _id;
    }

    public void setContext(String Context) {
        this.Context = Context;
    }

    public void setContextData(String ContextData) {
        this.ContextData = ContextData;
    }

    public void setCreateTime(Date CreateTime) {
        this.CreateTime = CreateTime;
    }

    public void setDesc(String Desc) {
        this.Desc = Desc;
    }

    public void setFrom(String From) {
        this.From = From;
    }

    public void setIIsSender(boolean IIsSender) {
        this.IIsSender = IIsSender;
    }

    public void setIsRead(int IsRead) {
        this.IsRead = IsRead;
    }

    public void setIsTODevice(String IsTODevice) {
        this.IsTODevice = IsTODevice;
    }

    public void setLocal_desc(String Local_desc) {
        this.Local_desc = Local_desc;
    }

    public void setMsgType(int MsgType) {
        this.MsgType = MsgType;
    }

    public void setOffsetLatlng(String OffsetLatlng) {
        this.OffsetLatlng = OffsetLatlng;
    }

    public void setSendState(int SendState) {
        this.SendState = SendState;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public void setTo(String To) {
        this.To = To;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /** Where the watch was when it sent the message. */
    public static class Local implements Serializable {
        public double OffsetLat;
        public double OffsetLng;
        public String A_Desc;
    }
}
