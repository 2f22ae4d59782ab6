/*
 * Stand-in server (not app code): the watch platform's web methods (mobileservice.asmx and the
 * robotservice.asmx R_* account methods), answered from memory. It commands no real watch: a
 * command is kept and acknowledged as the platform acknowledges it, the settings it changes are
 * returned by the matching get-call, and the records that pages read come from the seed file.
 * Request keys are read exactly as the app's callers send them (SerialNumber for GetDeviceDetial,
 * Sreialnumber for GetDeviceTraceDataStr_V2, Serialnumber elsewhere).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

final class Platform {
    /** The platform's acknowledgement of a command handed on to a watch ("command submitted"). */
    static final String SUBMITTED = "命令提交成功";
    private static final long DAY = 24L * 3600 * 1000;
    private static final Set<String> DEVICE_APIS = Set.of(("GetDeviceDetial GetMobileDevicAndLocation GetSHX520_Config"
            + " GetDeviceOnlineState SHX520SigleAddressQuery SHX520StartRecord SHX520FindDevice SHX520StartTakePhoto"
            + " SHX520RemotePowerSet SHX520SendTextMsg SHX520StartStep SHX520Factory SHX520SetWorkMode"
            + " SHX520SetManyPhoneConfig SHX520SetListenNo SHX520BluetoothControl SHX520FireWallSetting SHX520RFIDControl"
            + " SHX520KeylockSet SHX520SetSleepTime UpdateDeviceName SHX520UpdateEnterCampusTime"
            + " SHX520UpdateLeaveCampusTime SHX520CowNotiControl SHX520StartTemperatureTest SHX520GetTemperature"
            + " SHX520ParentChildInteraction SHX520CancelParentChildInteraction SHX009Resetdometer GetSHX009PedometerCur"
            + " SearchSHX520Pedometer SearchSHX520PedometerByMonth SHX520Getalarmclock SHX520GetClassInfo"
            + " SHX520GetPhoneBook_V2 SHX520_Send_Device_Command_V2 SHX_Get_Device_CommandData").split(" "));

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, JsonObject> factoryConfigs = new HashMap<>();
    private final List<JsonObject> bindings = new ArrayList<>();
    private final Map<String, long[]> emailCodes = new HashMap<>();
    private final List<JsonObject> fences = new ArrayList<>();
    private final Map<String, JsonObject> alarmClocks = new HashMap<>();
    private final Map<String, JsonObject> classInfos = new HashMap<>();
    private final Map<String, JsonObject> phoneBooks = new HashMap<>();
    private final Map<String, JsonObject> pushSettings = new HashMap<>();
    private final Map<String, Map<String, String>> commandData = new HashMap<>();
    private final Map<String, TreeMap<Long, Integer>> steps = new HashMap<>();
    private final List<JsonObject> sent = new ArrayList<>();
    private final List<JsonObject> trace = new ArrayList<>();
    private final List<JsonObject> attendance = new ArrayList<>();
    private final List<JsonObject> temperatures = new ArrayList<>();
    private final JsonArray servers;
    private final JsonArray places;
    private final Random random = new Random();
    /** The user of the last log-in: User_PushSetting_get names nobody and answers for this one. */
    private String lastLogin;

    Platform(JsonObject seed) {
        long now = System.currentTimeMillis();
        servers = Json.arr(seed, "servers");
        places = Json.arr(seed, "places");
        for (JsonElement e : Json.arr(seed, "users")) users.put(Json.str(e.getAsJsonObject(), "LoginName"), e.getAsJsonObject());
        for (JsonElement e : Json.arr(seed, "devices")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject loc = Json.obj(d, "LastLocation");
            loc.addProperty("GpsTime", Json.aspDate(now - Json.num(loc, "ago", 0) * 60000L));
            loc.remove("ago");
            d.addProperty("OutDatetime", Json.aspDate(Json.time(Json.str(d, "OutDatetime"))));
            JsonObject cfg = Json.obj(d, "SHX520Device_Config");
            for (String k : new String[]{"EnterCampusTime", "LeaveCampusTime"}) {
                if (cfg.has(k)) cfg.addProperty(k, Json.aspDate(Json.todayAt(Json.str(cfg, k))));
            }
            String serial = Json.str(d, "SerialNumber");
            devices.put(serial, d);
            factoryConfigs.put(serial, cfg.deepCopy());
        }
        for (JsonElement e : Json.arr(seed, "bindings")) bindings.add(e.getAsJsonObject());
        for (JsonElement e : Json.arr(seed, "fences")) {
            JsonObject f = e.getAsJsonObject();
            f.addProperty("CreateTime", Json.aspDate(now));
            fences.add(f);
        }
        for (JsonElement e : Json.arr(seed, "phoneBooks")) phoneBooks.put(Json.str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
        for (JsonElement e : Json.arr(seed, "alarmClocks")) alarmClocks.put(Json.str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
        for (JsonElement e : Json.arr(seed, "classInfos")) classInfos.put(Json.str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
        for (JsonElement e : Json.arr(seed, "pedometer")) {
            JsonObject p = e.getAsJsonObject();
            steps.computeIfAbsent(Json.str(p, "Serialnumber"), k -> new TreeMap<>())
                    .put(Json.startOfDay(now - Json.num(p, "daysAgo", 0) * DAY), Json.num(p, "Value", 0));
        }
        // Records carry their age in minutes ("ago"), so that they fall in the periods the pages ask for.
        for (String kind : new String[]{"trace", "attendance", "temperatures"}) {
            List<JsonObject> list = kind.equals("trace") ? trace : kind.equals("attendance") ? attendance : temperatures;
            for (JsonElement e : Json.arr(seed, kind)) {
                JsonObject r = e.getAsJsonObject();
                r.addProperty("time", now - Json.num(r, "ago", 0) * 60000L);
                r.remove("ago");
                list.add(r);
            }
            list.sort(Comparator.comparingLong(r -> r.get("time").getAsLong()));
        }
    }

    /** The "d" of one web method; JsonNull where the platform answers null. */
    synchronized JsonElement call(String api, JsonObject p) {
        switch (api) {
            case "R_loginUser_V2": return login(p);
            case "R_GetBindDevicesByLoginName_V3": return bindingsOf(p);
            case "R_BindDevice_V3": return text(bind(p));
            case "R_VailEmail_V2": return text(mailCode(Json.str(p, "Email", "").trim()));
            case "R_registerUser_V1": return text(register(Json.obj(p, "P")));
            case "R_FindPwdByLoginName_V2": return text(findPassword(Json.str(p, "_id", "").trim()));
            case "WeiXin_LoginUser": {
                JsonObject u = users.get(Json.str(p, "LoginName"));
                if (u == null || !Json.str(u, "PassWord").equals(Json.str(p, "PassWord"))) return JsonNull.INSTANCE;
                u.addProperty("openid", Json.str(p, "openid"));
                return text(Json.str(u, "LoginName"));
            }
            case "UpdatePassword": {
                JsonObject u = users.get(Json.str(p, "LoginName"));
                String pwd = Json.str(p, "new_pwd", "");
                if (u == null || !Json.str(u, "PassWord").equals(Json.str(p, "old_pwd")) || pwd.length() < 6) return JsonNull.INSTANCE;
                u.addProperty("PassWord", pwd);
                return text("ok");
            }
            case "UpdateUserInfo": {
                JsonObject u = users.get(Json.str(p, "LoginName"));
                if (u == null) return JsonNull.INSTANCE;
                for (String k : new String[]{"Username", "Address", "Phone", "ContactPerson", "Sex", "Birthday"}) {
                    if (p.has(k)) u.add(k, p.get(k));
                }
                return text("ok");
            }
            case "User_PushSetting_get": {
                JsonObject s = pushSettings.get(lastLogin);
                if (s != null || lastLogin == null) return s == null ? JsonNull.INSTANCE : s.deepCopy();
                s = new JsonObject();
                s.addProperty("_id", lastLogin);
                s.addProperty("AllPush", true);
                s.add("DisableAlarmPudh", new JsonArray());
                s.addProperty("Push_VoiceMsg", true);
                return s;
            }
            case "User_PushSetting_Set": {
                JsonObject s = Json.obj(p, "Entity");
                if (!users.containsKey(Json.str(s, "_id"))) return JsonNull.INSTANCE;
                pushSettings.put(Json.str(s, "_id"), s);
                return text("ok");
            }
            case "SaveFeedBack": {
                JsonObject f = Json.obj(p, "FeedBack");
                keep("SaveFeedBack", f);
                return text("感谢您的反馈(" + Json.str(f, "Id", "") + ")");
            }
            case "GetServerList": return servers.deepCopy();
            case "GetAddress": return text(address(Json.dbl(p, "lat", 0), Json.dbl(p, "lng", 0)));
            case "SearchDevice_Geography_V2": {
                JsonObject opt = Json.obj(p, "opt");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject f : fences) if (Json.str(opt, "Serialnumber", "").equals(Json.str(f, "Serialnumber"))) rows.add(f);
                JsonObject grid = new JsonObject();
                grid.addProperty("total", rows.size());
                grid.add("rows", page(rows, Json.num(opt, "PageIndex", 1), Json.num(opt, "PageSize", 10)));
                return grid;
            }
            case "SaveOrUpdateGeography": return text(saveFence(Json.obj(p, "entity")));
            case "DeleteGeography": {
                boolean removed = fences.removeIf(f -> Json.str(p, "Id", "").equals(Json.str(f, "_id")));
                return removed ? text("0") : JsonNull.INSTANCE;
            }
            case "SHX5200SetAlarmclock":
            case "SHX5200SetAlarmclock_V2": return store(alarmClocks, Json.obj(p, "SHX520AlarmClock"));
            case "SHX520SetClassInfo": return store(classInfos, Json.obj(p, "entity"));
            case "SHX520SetPhoneBook_V2": return store(phoneBooks, Json.obj(p, "entity"));
            case "SHX520SearchCOW": {
                JsonObject opt = Json.obj(p, "opt");
                List<JsonObject> rows = new ArrayList<>();
                for (int i = attendance.size() - 1; i >= 0; i--) {
                    JsonObject r = attendance.get(i);
                    if (Json.str(opt, "Serialnumber", "").equals(Json.str(r, "Serialnumber"))) rows.add(withAspTime(r, "Time"));
                }
                return page(rows, Json.num(opt, "PageIndex", 1), Json.num(opt, "PageSize", 10));
            }
            case "GetSHX009PedometerReport": return pedometerReport(Json.obj(p, "entity"));
            case "GetDeviceTraceDataStr_V2": return text(traceOf(Json.str(p, "Sreialnumber", ""),
                    Json.time(Json.str(p, "StartTime")), Json.time(Json.str(p, "EndTime"))));
            default:
                break;
        }
        if (!DEVICE_APIS.contains(api)) throw new IllegalArgumentException("Unknown web method " + api + ".");
        JsonObject dev = devices.get(Json.str(p, api.equals("GetDeviceDetial") ? "SerialNumber" : "Serialnumber", ""));
        return dev == null ? JsonNull.INSTANCE : device(api, dev, p);
    }

    private JsonElement device(String api, JsonObject dev, JsonObject p) {
        String serial = Json.str(dev, "SerialNumber");
        JsonObject cfg = Json.obj(dev, "SHX520Device_Config");
        JsonObject loc = Json.obj(dev, "LastLocation");
        boolean online = Json.bool(loc, "IsOnline");
        if (!api.contains("Get") && !api.startsWith("Search")) keep(api, p); // commands and settings are kept
        switch (api) {
            case "GetDeviceDetial": {
                JsonObject d = dev.deepCopy();
                if (!Json.obj(d, "LastLocation").has("Address")) {
                    Json.obj(d, "LastLocation").addProperty("Address", address(Json.dbl(loc, "OffsetLat", 0), Json.dbl(loc, "OffsetLng", 0)));
                }
                return d;
            }
            case "GetMobileDevicAndLocation": {
                JsonObject m = new JsonObject();
                m.addProperty("Serialnumber", serial);
                m.addProperty("DeviecName", Json.str(dev, "DeviceName"));
                m.add("OffsetLat", loc.get("OffsetLat"));
                m.add("OffsetLng", loc.get("OffsetLng"));
                m.addProperty("Address", Json.str(loc, "Address", address(Json.dbl(loc, "OffsetLat", 0), Json.dbl(loc, "OffsetLng", 0))));
                m.addProperty("Lty", Json.num(loc, "LocationType", 1));
                m.addProperty("GpsTime", Json.format("yyyy-MM-dd HH:mm:ss", Json.time(Json.str(loc, "GpsTime"))));
                m.addProperty("Electricity", Json.num(loc, "Electricity", 0));
                return m;
            }
            case "GetSHX520_Config": return cfg.deepCopy();
            case "GetDeviceOnlineState": return text(online ? "0" : "1");
            case "SHX520SigleAddressQuery":
            case "SHX520StartRecord": return text(online ? "0" : "1");
            case "SHX520FindDevice":
            case "SHX520StartTakePhoto":
            case "SHX520RemotePowerSet":
            case "SHX520SendTextMsg":
            case "SHX520StartStep": return text(SUBMITTED);
            case "SHX520Factory": dev.add("SHX520Device_Config", factoryConfigs.get(serial).deepCopy()); return text(SUBMITTED);
            case "SHX520SetWorkMode": cfg.addProperty("WorkMode", Json.num(p, "Mode", 1)); return text(SUBMITTED);
            case "SHX520SetManyPhoneConfig":
                for (String k : new String[]{"ButtonNo1", "ButtonNo2", "SOSNo", "ListenNo"}) cfg.addProperty(k, Json.str(p, k, ""));
                return text(SUBMITTED);
            case "SHX520SetListenNo": cfg.addProperty("ListenNo", Json.str(p, "ListenNo", "")); return text(SUBMITTED);
            case "SHX520BluetoothControl": cfg.addProperty("BluetoothState", String.valueOf(Json.bool(p, "Flag"))); return text(SUBMITTED);
            case "SHX520FireWallSetting": cfg.addProperty("Fanghuoqiang", String.valueOf(Json.bool(p, "Flag"))); return text(SUBMITTED);
            case "SHX520RFIDControl": cfg.addProperty("FRIDState", String.valueOf(Json.bool(p, "Flag"))); return text(SUBMITTED);
            case "SHX520KeylockSet": cfg.addProperty("KeyLockState", Json.num(p, "klock", 0)); return text(SUBMITTED);
            case "SHX520SetSleepTime":
                cfg.addProperty("PowerState", Json.num(p, "flag", 0));
                cfg.addProperty("PowerOnTime", String.format("%02d:%02d", Json.num(p, "OpenHour", 0), Json.num(p, "OpenMin", 0)));
                cfg.addProperty("PowerOffTime", String.format("%02d:%02d", Json.num(p, "CloseHour", 0), Json.num(p, "CloseMin", 0)));
                return text(SUBMITTED);
            case "UpdateDeviceName": dev.addProperty("DeviceName", Json.str(p, "DeviceName", "")); return text(SUBMITTED);
            case "SHX520UpdateEnterCampusTime":
            case "SHX520UpdateLeaveCampusTime": {
                boolean enter = api.contains("Enter");
                long t = Json.todayAt(Json.str(p, enter ? "EnterTime" : "LeaveTime"));
                if (t < 0) return JsonNull.INSTANCE;
                cfg.addProperty(enter ? "EnterCampusTime" : "LeaveCampusTime", Json.aspDate(t));
                return text(SUBMITTED);
            }
            case "SHX520CowNotiControl": cfg.addProperty("CowNoti", Json.str(p, "type", "00")); return text(SUBMITTED);
            case "SHX520StartTemperatureTest": cfg.addProperty("IsTemperatureTest", true); return text(SUBMITTED);
            case "SHX520GetTemperature": {
                JsonObject last = null;
                for (JsonObject r : temperatures) if (serial.equals(Json.str(r, "Serialnumber"))) last = r;
                if (last == null) return JsonNull.INSTANCE;
                cfg.addProperty("IsTemperatureTest", false);
                cfg.add("Temperature", last.get("Value"));
                JsonObject t = new JsonObject();
                for (String k : new String[]{"Value", "Desc", "IsNormal"}) t.add(k, last.get(k));
                return t;
            }
            case "SHX520ParentChildInteraction":
                if (!online) return text("1");
                cfg.addProperty("IsPerdometerRunning", true);
                cfg.addProperty("TargetStepCount", Json.num(p, "Value", 0));
                cfg.addProperty("FinishStepCount", 0);
                cfg.addProperty("Reward", Json.str(p, "reward", ""));
                return text("0");
            case "SHX520CancelParentChildInteraction": cfg.addProperty("IsPerdometerRunning", false); return text(SUBMITTED);
            case "SHX009Resetdometer": stepsOf(serial).put(Json.startOfDay(System.currentTimeMillis()), 0); return text(SUBMITTED);
            case "GetSHX009PedometerCur": {
                int v = stepsOf(serial).getOrDefault(Json.startOfDay(System.currentTimeMillis()), 0);
                JsonObject c = walk(v);
                c.addProperty("Value", v);
                return c;
            }
            case "SearchSHX520Pedometer":
            case "SearchSHX520PedometerByMonth": return pedometer(serial, api.endsWith("ByMonth"));
            case "SHX520Getalarmclock": return stored(alarmClocks, serial, "SHX520AlarmClockEntity", null);
            case "SHX520GetClassInfo": return stored(classInfos, serial, "SHX520_ClassInfoEntity", "State");
            case "SHX520GetPhoneBook_V2": {
                JsonObject book = phoneBooks.get(serial);
                if (book != null) return book.deepCopy();
                book = new JsonObject();
                book.addProperty("_id", serial);
                for (String k : new String[]{"PL", "Name", "Icon"}) { // an empty book has the ten slots of a watch
                    JsonArray slots = new JsonArray();
                    for (int i = 0; i < 10; i++) slots.add("");
                    book.add(k, slots);
                }
                return book;
            }
            case "SHX520_Send_Device_Command_V2": {
                String desc = Json.str(p, "Cache_Desc", "");
                if (!desc.isEmpty()) commandData.computeIfAbsent(serial, k -> new LinkedHashMap<>()).put(desc, Json.str(p, "Cache_DataSre", ""));
                return text(SUBMITTED);
            }
            case "SHX_Get_Device_CommandData": {
                JsonArray out = new JsonArray();
                Map<String, String> data = commandData.getOrDefault(serial, Map.of());
                for (JsonElement k : Json.arr(p, "keylist")) {
                    String key = k.getAsString();
                    if (!data.containsKey(key)) continue;
                    JsonObject x = new JsonObject();
                    x.addProperty("_id", serial + "_" + key);
                    x.addProperty("Serialnumber", serial);
                    x.addProperty("Key", key);
                    x.addProperty("Conntext", data.get(key));
                    out.add(x);
                }
                return out;
            }
            default: throw new IllegalArgumentException("Unknown web method " + api + ".");
        }
    }

    /** The topic the user's phone subscribes to, as told by the log-in's Str "A_<IMEI>_<pkg>_neutral_..." */
    static String topicOf(String loginName, String str) {
        if (str == null || !str.startsWith("A_") || !str.contains("_neutral_")) return null;
        return "U_" + loginName + "_" + str.substring(2, str.indexOf("_neutral_"));
    }

    synchronized boolean passwordMatches(String loginName, String password) {
        JsonObject u = users.get(loginName);
        return u != null && Json.str(u, "PassWord").equals(password);
    }

    synchronized boolean hasUser(String loginName) {
        return users.containsKey(loginName);
    }

    private JsonElement login(JsonObject p) {
        String name = Json.str(p, "LoginName", "");
        if (!passwordMatches(name, Json.str(p, "PassWord"))) return JsonNull.INSTANCE;
        lastLogin = name;
        JsonObject u = users.get(name).deepCopy();
        u.remove("PassWord");
        return u;
    }

    private JsonElement bindingsOf(JsonObject p) {
        String name = Json.str(p, "LoginName", "");
        List<String> types = new ArrayList<>();
        for (JsonElement t : Json.arr(p, "deviceTypeids")) types.add(t.getAsString());
        JsonArray out = new JsonArray();
        for (JsonObject b : bindings) {
            JsonObject dev = devices.get(Json.str(b, "Serialnumber"));
            if (!name.equals(Json.str(b, "LoginName")) || dev == null) continue;
            if (!types.isEmpty() && !types.contains(Json.str(dev, "DeviceTypeID"))) continue;
            JsonObject x = new JsonObject();
            x.add("Serialnumber", b.get("Serialnumber"));
            x.add("IsMain", b.get("IsMain"));
            x.add("Name", b.get("Name"));
            x.add("Dev", dev.deepCopy());
            out.add(x);
        }
        return out;
    }

    private String bind(JsonObject p) {
        String name = Json.str(p, "LoginName", "");
        String serial = Json.str(p, "Serialnumber", "");
        if (!users.containsKey(name)) return "2";
        if (!devices.containsKey(serial)) return "3";
        String main = null;
        for (JsonObject b : bindings) {
            if (!serial.equals(Json.str(b, "Serialnumber"))) continue;
            if (name.equals(Json.str(b, "LoginName"))) return "4";
            if (Json.bool(b, "IsMain")) main = Json.str(b, "LoginName");
        }
        if (main != null) return "5," + main;
        JsonObject b = new JsonObject();
        b.addProperty("LoginName", name);
        b.addProperty("Serialnumber", serial);
        b.addProperty("IsMain", true);
        b.addProperty("Name", Json.str(p, "Name", name + "_" + serial));
        bindings.add(b);
        return "6";
    }

    private String mailCode(String email) {
        if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) return "7,invalid e-mail address";
        for (JsonObject u : users.values()) if (email.equalsIgnoreCase(Json.str(u, "Email"))) return "2,e-mail already registered";
        long code = 100000 + random.nextInt(900000);
        emailCodes.put(email.toLowerCase(), new long[]{code, System.currentTimeMillis()});
        StandInServer.log("e-mail code for " + email + ": " + code);
        return "0,sent";
    }

    synchronized String emailCode(String email) {
        long[] code = emailCodes.get(email.toLowerCase());
        return code == null ? null : String.valueOf(code[0]);
    }

    private String register(JsonObject u) {
        String name = Json.str(u, "_id", "").trim();
        String email = Json.str(u, "Email", "").trim();
        String pwd = Json.str(u, "Pwd", "");
        if (!name.matches("[\\w.@-]+")) return "1,bad user name";
        if (users.containsKey(name)) return "2,user exists";
        if (!Json.str(u, "TelMo", "").matches("[0-9]{6,}")) return "3,bad phone number";
        if (Json.str(u, "Address", "").trim().isEmpty()) return "4,no address";
        if (pwd.length() < 6 || pwd.length() > 20) return "5,bad password";
        if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) return "7,bad e-mail address";
        long[] code = emailCodes.get(email.toLowerCase());
        if (code == null) return "8,no code was sent to this e-mail";
        if (System.currentTimeMillis() - code[1] > 30 * 60000L) return "9,code timed out";
        if (!String.valueOf(code[0]).equals(Json.str(u, "Email_Code", "").trim())) return "6,wrong code";
        emailCodes.remove(email.toLowerCase());
        JsonObject user = new JsonObject();
        user.addProperty("LoginName", name);
        user.addProperty("PassWord", pwd);
        user.addProperty("Username", Json.str(u, "NickName", ""));
        user.addProperty("Phone", Json.str(u, "TelMo", ""));
        user.addProperty("Address", Json.str(u, "Address", ""));
        user.addProperty("Email", email);
        user.addProperty("Sex", "");
        user.addProperty("Birthday", "");
        user.addProperty("ContactPerson", "");
        users.put(name, user);
        return "0,ok";
    }

    private String findPassword(String id) {
        JsonObject user = users.get(id);
        for (JsonObject u : users.values()) if (user == null && id.equalsIgnoreCase(Json.str(u, "Email"))) user = u;
        if (user == null) return "1,no such user";
        String email = Json.str(user, "Email", "");
        if (email.isEmpty()) return "2,no e-mail on record";
        StandInServer.log("password mail to " + email + ": " + Json.str(user, "LoginName") + " / " + Json.str(user, "PassWord"));
        return "3," + email;
    }

    /** Adds a fence under the id the app gave it (or a new one), or updates the fence that has that id. */
    private String saveFence(JsonObject f) {
        JsonObject old = null;
        for (JsonObject x : fences) if (Json.str(f, "_id", "").equals(Json.str(x, "_id"))) old = x;
        if (old == null) {
            if (Json.str(f, "Serialnumber") == null || !devices.containsKey(Json.str(f, "Serialnumber"))) return "1";
            if (Json.str(f, "_id", "").isEmpty()) f.addProperty("_id", UUID.randomUUID().toString());
            f.addProperty("CreateTime", Json.aspDate(System.currentTimeMillis()));
            fences.add(f);
        } else {
            for (Map.Entry<String, JsonElement> e : f.entrySet()) {
                if (!e.getValue().isJsonNull() && !e.getKey().equals("CreateTime")) old.add(e.getKey(), e.getValue());
            }
        }
        return "0";
    }

    private JsonElement store(Map<String, JsonObject> map, JsonObject entity) {
        String serial = Json.str(entity, "_id");
        if (serial == null || !devices.containsKey(serial)) return JsonNull.INSTANCE;
        map.put(serial, entity);
        return text(SUBMITTED);
    }

    private JsonElement stored(Map<String, JsonObject> map, String serial, String listKey, String stateKey) {
        JsonObject o = map.get(serial);
        if (o != null) return o.deepCopy();
        o = new JsonObject();
        o.addProperty("_id", serial);
        if (stateKey != null) o.addProperty(stateKey, 0);
        o.add(listKey, new JsonArray());
        return o;
    }

    String address(double lat, double lng) {
        String best = null;
        double bestKm = 3;
        for (JsonElement e : places) {
            JsonObject pl = e.getAsJsonObject();
            double dLat = Math.toRadians(Json.dbl(pl, "lat", 0) - lat);
            double dLng = Math.toRadians(Json.dbl(pl, "lng", 0) - lng) * Math.cos(Math.toRadians(lat));
            double km = 6371 * Math.sqrt(dLat * dLat + dLng * dLng);
            if (km < bestKm) {
                bestKm = km;
                best = Json.str(pl, "name");
            }
        }
        return best != null ? best : String.format("%.5f,%.5f", lat, lng);
    }

    private String traceOf(String serial, long from, long to) {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (JsonObject r : trace) {
            long t = r.get("time").getAsLong();
            if (!serial.equalsIgnoreCase(Json.str(r, "Serialnumber")) || (from >= 0 && t < from) || (to >= 0 && t > to)) continue;
            if (sb.length() > 0) sb.append(';');
            sb.append(++n).append(',').append(Json.num(r, "lty", 1)).append(',').append(Json.str(r, "lat")).append(',')
                    .append(Json.str(r, "lng")).append(',').append(Json.format("yyyy-MM-dd HH:mm:ss", t));
        }
        return sb.toString();
    }

    /** The watch counts steps: today's count grows, and so does the finished count of a step task that runs. */
    synchronized void walk(String serial, int count) {
        stepsOf(serial).merge(Json.startOfDay(System.currentTimeMillis()), count, Integer::sum);
        JsonObject cfg = Json.obj(devices.get(serial), "SHX520Device_Config");
        if (Json.bool(cfg, "IsPerdometerRunning")) cfg.addProperty("FinishStepCount", Json.num(cfg, "FinishStepCount", 0) + count);
    }

    private TreeMap<Long, Integer> stepsOf(String serial) {
        return steps.computeIfAbsent(serial, k -> new TreeMap<>());
    }

    /** Walking time (100 steps a minute), energy (0.04 kcal a step) and distance (0.6 m a step) of a step count. */
    private static JsonObject walk(int v) {
        JsonObject o = new JsonObject();
        o.addProperty("StrLength", String.format("%d:%02d", v / 6000, v / 100 % 60));
        o.addProperty("K", String.format("%.2f", v * 0.04));
        o.addProperty("Mi", String.format("%.3f", v * 0.0006));
        return o;
    }

    private JsonArray pedometer(String serial, boolean byMonth) {
        TreeMap<Long, Integer> sums = new TreeMap<>();
        for (Map.Entry<Long, Integer> e : stepsOf(serial).entrySet()) {
            long key = e.getKey();
            if (byMonth) {
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.setTimeInMillis(key);
                c.set(java.util.Calendar.DAY_OF_MONTH, 1);
                key = c.getTimeInMillis();
            }
            sums.merge(key, e.getValue(), Integer::sum);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Long, Integer> e : sums.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("_id", serial + "_" + Json.format("yyyyMMdd", e.getKey()));
            o.addProperty("Serialnumber", serial);
            o.addProperty("UDate", Json.aspDate(e.getKey()));
            o.addProperty("Value", e.getValue());
            o.addProperty("TimeZoneOffset", TimeZone.getDefault().getRawOffset() / 60000);
            out.add(o);
        }
        return out;
    }

    /** Periods of HourCount hours, the first one ending with the day of StartTime, going back while steps were counted. */
    private JsonElement pedometerReport(JsonObject box) {
        TreeMap<Long, Integer> days = steps.get(Json.str(box, "Serialnumber", ""));
        long start = Json.time(Json.str(box, "StartTime"));
        long hours = Json.num(box, "HourCount", 24);
        if (days == null || hours <= 0) return JsonNull.INSTANCE;
        long end = Json.startOfDay(start < 0 ? System.currentTimeMillis() : start) + DAY;
        JsonArray out = new JsonArray();
        do {
            long from = end - hours * 3600000L;
            int count = 0;
            for (int v : days.subMap(from, end).values()) count += v;
            JsonObject r = walk(count);
            r.addProperty("Count", count);
            r.addProperty("Dt", Json.aspDate(from));
            out.add(r);
            end = from;
        } while (!days.isEmpty() && end > days.firstKey() && out.size() < 60);
        return out;
    }

    private static JsonArray page(List<JsonObject> rows, int pageIndex, int pageSize) {
        JsonArray out = new JsonArray();
        int from = Math.max(0, (pageIndex - 1) * pageSize);
        for (int i = from; i < rows.size() && i < from + pageSize; i++) out.add(rows.get(i).deepCopy());
        return out;
    }

    private static JsonObject withAspTime(JsonObject r, String key) {
        JsonObject o = r.deepCopy();
        o.addProperty(key, Json.aspDate(o.remove("time").getAsLong()));
        return o;
    }

    private void keep(String api, JsonObject p) {
        JsonObject k = p.deepCopy();
        k.addProperty("api", api);
        k.addProperty("received", Json.aspDate(System.currentTimeMillis()));
        JsonElement data = p.get("Data");
        if (data != null && data.isJsonArray()) { // command bytes, logged as the text they carry
            byte[] b = new byte[data.getAsJsonArray().size()];
            for (int i = 0; i < b.length; i++) b[i] = (byte) data.getAsJsonArray().get(i).getAsInt();
            k.addProperty("DataText", new String(b, StandardCharsets.UTF_8));
        }
        sent.add(k);
        StandInServer.log("kept " + k);
    }

    private static JsonPrimitive text(String s) {
        return new JsonPrimitive(s);
    }
}
