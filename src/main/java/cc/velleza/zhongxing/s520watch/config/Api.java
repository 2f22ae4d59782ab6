/*
 * Gives each remote API call an int id derived from its name's hash, and keeps static lookup
 * tables from that id back to the call name and to the service platform that serves it. Each
 * constant below registers itself through generateApiId while the class initializes, filling the
 * two shared SparseArrays. getApi turns an id back into the bare call name, isPlatformService
 * tells which platform an id belongs to, and isNeedLoginBeforeCalled uses getApi to exempt four
 * calls from requiring a login first.
 */
package cc.velleza.zhongxing.s520watch.config;

import android.util.SparseArray;

/**
 * Api地址
 */
public class Api {
    /**
     * Platform codes stored per id; getApi's pattern accepts exactly one digit inside the
     * brackets, so codes must stay between 0 and 9 for the prefix to be stripped.
     */
    public static final int Platform_GpsService = 0;
    public static final int Platform_RobotService = 1;
    public static final int Platform_MqttService = 2;

    /**
     * Both tables must stay declared above the id constants: static initializers run top to
     * bottom, and every constant calls generateApiId, which would meet a null table if these were
     * not yet assigned.
     */
    private static final SparseArray<String> store = new SparseArray<>();
    /**
     * Holds entries only for ids made by the two-argument overload; ids from the one-argument
     * overload have no entry here.
     */
    private static final SparseArray<Integer> platform = new SparseArray<>();
    private static int generateApiId(String apiName) {
        // The addition is plain int arithmetic and wraps on overflow, so an id can be negative;
        // equal names give equal ids, and the later put replaces the earlier name.
        int id = 10000 + apiName.hashCode();
        Api.store.put(id, apiName);
        return id;
    }
    // Stores the name as "$[platform]_name" and records the platform for the id
    private static int generateApiId(String apiName, int platformType) {
        // For example, "GetUrl" with Platform_MqttService is stored as "$[2]_GetUrl" and the id
        // maps to 2 in the platform table.
        int id = 10000 + apiName.hashCode();
        Api.store.put(id, String.format("$[%s]_%s", platformType, apiName));
        Api.platform.put(id, platformType);
        return id;
    }
    // Returns the api name without the "$[platform]_" prefix
    public static String getApi(int id) {
        // The id must be one produced by generateApiId; an id never registered gets null here, and
        // the matches call below then throws NullPointerException.
        String api = Api.store.get(id);
        // Example: "$[1]_R_loginUser_V2" matches, and the first '_' is the one closing the prefix,
        // so the result is "R_loginUser_V2" with its own underscores kept; an unprefixed name such
        // as "GetDeviceList" does not match and is returned unchanged.
        return api.matches("\\$\\[\\d]_.+") ? api.substring(api.indexOf('_') + 1) : api;
    }
    public static boolean isNeedLoginBeforeCalled(String api) {
        // Compares the given name against the names getApi yields for four robot-service ids, so
        // it returns false only for those four and true for every other string, including null.
        return !getApi(Api.R_loginUser_V2).equals(api) &&
                !getApi(Api.R_VailEmail_V2).equals(api) &&
                !getApi(Api.R_registerUser_V1).equals(api)&&!getApi(Api.R_FindPwdByLoginName_V2).equals(api);
    }
    public static boolean isPlatformService(int id, int platform) {
        // Ids with no platform entry fall back to Platform_GpsService, so every id built by the
        // one-argument overload counts as a GPS-service call; the stored Integer is unboxed for
        // the comparison.
        return platform == Api.platform.get(id, Api.Platform_GpsService);
    }

    /**
     * Ids from this point on are made without a platform, so they are stored under their bare name
     * and resolve to the GPS platform in isPlatformService.
     */
    public static final int GetTCPPopMsgAddress = generateApiId("GetTCPPopMsgAddress");

    public static final int GetDeviceTraceDataStr_V2 = generateApiId("GetDeviceTraceDataStr_V2");

    public static final int SaveOrUpdateGeography = generateApiId("SaveOrUpdateGeography");
    public static final int SearchDevice_Geography = generateApiId("SearchDevice_Geography");
    public static final int Search_SHX520ParentChildInteraction = generateApiId("Search_SHX520ParentChildInteraction");
    /**
     * Registered with the robot platform, so getApi strips the "$[1]_" prefix; this is one of the
     * four names isNeedLoginBeforeCalled exempts from the login requirement.
     */
    public static final int R_loginUser_V2 = generateApiId("R_loginUser_V2",Api.Platform_RobotService);
    public static final int Login = generateApiId("Login");
    public static final int SetTimeZone = generateApiId("SetTimeZone");

    public static final int GetDeviceDetial = generateApiId("GetDeviceDetial");
    public static final int SHX5200SetAlarmclock = generateApiId("SHX5200SetAlarmclock");
    public static final int SHX520SearchCOW = generateApiId("SHX520SearchCOW");
    public static final int SHX520UpdateEnterCampusTime= generateApiId("SHX520UpdateEnterCampusTime");
    public static final int SHX520UpdateLeaveCampusTime= generateApiId("SHX520UpdateLeaveCampusTime");
    public static final int SHX520StartRecord = generateApiId("SHX520StartRecord");

    public static final int SaveAndroidToken = generateApiId("SaveAndroidToken");
    public static final int GetDeviceList = generateApiId("GetDeviceList");
    public static final int SHX520Getalarmclock = generateApiId("SHX520Getalarmclock");
    public static final int SHX520StartStep = generateApiId("SHX520StartStep");
    public static final int GetSHX009PedometerCur = generateApiId("GetSHX009PedometerCur");
    public static final int SHX009Resetdometer = generateApiId("SHX009Resetdometer");
    public static final int GetSHX009PedometerReport = generateApiId("GetSHX009PedometerReport");
    public static final int SHX520FindDevice = generateApiId("SHX520FindDevice");
    public static final int SHX520SigleAddressQuery = generateApiId("SHX520SigleAddressQuery");
    public static final int SHX520SetListenNo = generateApiId("SHX520SetListenNo");
    public static final int SHX520SetInterval = generateApiId("SHX520SetInterval");
    public static final int SHX520GetPhoneconfig= generateApiId("SHX520GetPhoneconfig");
    public static final int SHX520BluetoothControl= generateApiId("SHX520BluetoothControl");
    public static final int SHX520FireWallSetting = generateApiId("SHX520FireWallSetting");
    public static final int SHX520SetTimeZone = generateApiId("SHX520SetTimeZone");
    public static final int SHX520SetWorkMode = generateApiId("SHX520SetWorkMode");

    public static final int getPopMessage = generateApiId("getPopMessage");
    public static final int queryAllMessage = generateApiId("queryAllMessage");
    public static final int getUnReadMessage = generateApiId("getUnReadMessage");
    public static final int markMessageHasRead = generateApiId("markMessageHasRead");
    public static final int UpdateDeviceName = generateApiId("UpdateDeviceName");
    public static final int SHX520SetManyPhoneConfig = generateApiId("SHX520SetManyPhoneConfig");
    public static final int DeleteGeography= generateApiId("DeleteGeography");
    public static final int SHX520CowNotiControl= generateApiId("SHX520CowNotiControl");
    public static final int SHX520StartTemperatureTest= generateApiId("SHX520StartTemperatureTest");
    public static final int SHX520GetTemperature= generateApiId("SHX520GetTemperature");
    public static final int GetSHX520_Config = generateApiId("GetSHX520_Config");
    public static final int SHX520ParentChildInteraction = generateApiId("SHX520ParentChildInteraction");
    public static final int SHX520CancelParentChildInteraction = generateApiId("SHX520CancelParentChildInteraction");
    public static final int SHX520RFIDControl= generateApiId("SHX520RFIDControl");
    public static final int SHX520Factory= generateApiId("SHX520Factory");
    public static final int UpdatePassword = generateApiId("UpdatePassword");
    public static final int GetMobileDevicAndLocation= generateApiId("GetMobileDevicAndLocation");
    public static final int SHX520GetStepCount= generateApiId("SHX520GetStepCount");
    public static final int GetDeviceOnlineState= generateApiId("GetDeviceOnlineState");


    /**
     * The name string here is the one getApi returns for this id, and that exact string is what
     * isNeedLoginBeforeCalled compares against.
     */
    public static final int R_registerUser_V1 = generateApiId("R_registerUser_V1 ",Api.Platform_RobotService);


    /**
     * The R_-prefixed ids in this group all carry Platform_RobotService, so isPlatformService
     * reports them as robot-service calls.
     */
    public static final int R_GetBindDevicesByLoginName_V3 = generateApiId("R_GetBindDevicesByLoginName_V3",Api.Platform_RobotService);

    public static final int R_BindDevice_V3 = generateApiId("R_BindDevice_V3",Api.Platform_RobotService);

    public static final int R_GetBindUsersBySerialnumber_V1 = generateApiId("R_GetBindUsersBySerialnumber_V1",Api.Platform_RobotService);

    public static final int R_UnBindDevice_V1 = generateApiId("R_UnBindDevice_V1",Api.Platform_RobotService);

    public static final int R_UpdateBindDeviceEnable_V1 = generateApiId("R_UpdateBindDeviceEnable_V1",Api.Platform_RobotService);

    /**
     * R_VailEmail_V2 and R_FindPwdByLoginName_V2 are also among the names isNeedLoginBeforeCalled
     * exempts from the login requirement.
     */
    public static final int R_VailEmail_V2 = generateApiId("R_VailEmail_V2",Api.Platform_RobotService);

    public static final int R_FindPwdByLoginName_V2 = generateApiId("R_FindPwdByLoginName_V2",Api.Platform_RobotService);


    public static final int WeiXin_VailUser = generateApiId("WeiXin_VailUser");

    public static final int WeiXin_RemoveAllUser = generateApiId("WeiXin_RemoveAllUser");

    public static final int WeiXin_LoginUser = generateApiId("WeiXin_LoginUser");

    public static final int SHX520SendTextMsg = generateApiId("SHX520SendTextMsg");


    public static final int SHX520RemotePowerSet = generateApiId("SHX520RemotePowerSet");

    public static final int SHX520SetSleepTime = generateApiId("SHX520SetSleepTime");

    public static final int SHX520GetPhoneBook = generateApiId("SHX520GetPhoneBook");
    public static final int SHX520GetPhoneBook_V2 = generateApiId("SHX520GetPhoneBook_V2");
    public static final int SHX520SetPhoneBook = generateApiId("SHX520SetPhoneBook");
    public static final int SHX520SetPhoneBook_V2 = generateApiId("SHX520SetPhoneBook_V2");

    public static final int SHX520GetClassInfo = generateApiId("SHX520GetClassInfo");
    public static final int SHX520SetClassInfo = generateApiId("SHX520SetClassInfo");

    public static final int SHX520KeylockSet = generateApiId("SHX520KeylockSet");

    /**
     * The id and stored name come from "VellezaUser", so getApi(Login_V2) returns "VellezaUser", not
     * "Login_V2".
     */
    public static final int Login_V2 = generateApiId("VellezaUser");

    /**
     * The only id in the class registered with Platform_MqttService, so it is the only one for
     * which isPlatformService with that platform returns true.
     */
    public static final int GetUrl = generateApiId("GetUrl", Api.Platform_MqttService);

    public static final int GetServerList = generateApiId("GetServerList");

    /**
     * 开启拍照
     */
    public static final int SHX520StartTakePhoto = generateApiId("SHX520StartTakePhoto");

    /**
     * Registered without a platform, so it follows the GPS-service default like the surrounding
     * device commands.
     */
    public static final int SHX520_Send_Device_Command_V2 = generateApiId("SHX520_Send_Device_Command_V2");

    public static final int SHX_Get_Device_CommandData  = generateApiId("SHX_Get_Device_CommandData");

    public static final int User_PushSetting_get = generateApiId("User_PushSetting_get");

    public static final int User_PushSetting_Set = generateApiId("User_PushSetting_Set");

    public static final int SearchDevice_Geography_V2 = generateApiId("SearchDevice_Geography_V2");

    public static final int SearchSHX520Pedometer = generateApiId("SearchSHX520Pedometer");
    public static final int SearchSHX520PedometerByMonth = generateApiId("SearchSHX520PedometerByMonth");

    public static final int SaveFeedBack= generateApiId("SaveFeedBack");
    public static final int UpdateUserInfo = generateApiId("UpdateUserInfo");
    public static final int GetAddress = generateApiId("GetAddress");
    /**
     * The id comes from the full string "SHX5200SetAlarmclock_V2", a different name from
     * SHX5200SetAlarmclock, and getApi returns that full string for it.
     */
    public static final int SHX5200SetAlarmclock_V2 = generateApiId("SHX5200SetAlarmclock_V2");
}
