package cc.velleza.zhongxing.s520watch.entity;

import java.io.Serializable;

/**
 * The user's push settings: pushes on or off, the alarm types not pushed, voice messages pushed.
 * One not yet read from the platform has its defaults: pushes on, voice messages pushed.
 */
public class PushSetting implements Serializable {
    public boolean AllPush = true;
    public int[] DisableAlarmPudh;
    public boolean Push_VoiceMsg = true;
}
