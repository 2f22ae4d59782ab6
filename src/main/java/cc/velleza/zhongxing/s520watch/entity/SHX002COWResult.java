package cc.velleza.zhongxing.s520watch.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * School attendance (COW) results.
 */
public class SHX002COWResult {

    /** One attendance record: the watch passed the school gate. */
    public static class SHX002COW implements Serializable {
        public String _id;
        public String Type;
        public String State;
        public String Ty;
        public Date Time;

        /**
         * The attendance data kept with a stored message ({"Type":..,"State":..}) with its time
         * added, and the text shown for it under "context": the time, then the state and type.
         */
        public static JSONObject getLocalStateData(String contextData, Date time) throws JSONException {
            JSONObject data = new JSONObject(contextData);
            String hhmm = time == null ? "" : new SimpleDateFormat("HH:mm").format(time);
            data.put("Time", hhmm);
            data.put("context", hhmm + " " + data.optString("State") + data.optString("Type"));
            return data;
        }

        public String getState() {
            return State;
        }

        public Date getTime() {
            return Time;
        }

        public String getTy() {
            return Ty;
        }

        public String getType() {
            return Type;
        }

        public String get_id() {
            return _id;
        }
    }
}
