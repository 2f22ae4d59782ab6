package cc.velleza.zhongxing.s520watch.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The alarm clocks (and, on 4G watches, the daily reminders) of a watch; _id is its serial.
 */
public class SHX520Alarmclock implements Serializable {
    public String _id;
    public List<SHX520AlarmClockEntity> SHX520AlarmClockEntity;

    public List<SHX520AlarmClockEntity> getSHX520AlarmClockEntity() {
        return SHX520AlarmClockEntity;
    }

    public void setSHX520AlarmClockEntity(List<SHX520AlarmClockEntity> SHX520AlarmClockEntity) {
        this.SHX520AlarmClockEntity = SHX520AlarmClockEntity;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /** One alarm: time h:s, on/off mode, remark and slot index. */
    public static class SHX520AlarmClockEntity implements Serializable {
        /** hour */
        public int h;
        /** minute */
        public int s;
        /** 0 off, otherwise on */
        public int mode;
        public String remork;
        public boolean isUseable;
        public int index;

        public int getH() {
            return h;
        }

        public int getMode() {
            return mode;
        }

        public int getS() {
            return s;
        }

        public void setH(int h) {
            this.h = h;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setS(int s) {
            this.s = s;
        }
    }
}
