/*
 * Checks Api's static ids and lookups without touching the network. An id is built from its api
 * name and maps back to it, and getApi drops the platform prefix. Only the account apis may be
 * called before login, and each id records its platform, with the GPS service as the default.
 */
package cc.velleza.zhongxing.s520watch.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of Api that every request rests on: the URL segment and platform behind an api id. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Test
    public void idsAreMadeFromTheNameAndGiveTheNameBack() {
        // The id is 10000 plus String.hashCode of the name, so it is the same on every run.
        assertEquals(10000 + "GetDeviceDetial".hashCode(), Api.GetDeviceDetial);
        assertEquals("GetDeviceDetial", Api.getApi(Api.GetDeviceDetial));
    }

    @Test
    public void getApiStripsThePlatformPrefix() {
        assertEquals("R_loginUser_V2", Api.getApi(Api.R_loginUser_V2));
        assertEquals("GetUrl", Api.getApi(Api.GetUrl));
    }

    @Test
    public void onlyTheAccountApisMayBeCalledBeforeLogin() {
        // Login, the email code, registration and password recovery work without a session, while
        // binding and device detail need one.
        assertFalse(Api.isNeedLoginBeforeCalled("R_loginUser_V2"));
        assertFalse(Api.isNeedLoginBeforeCalled("R_VailEmail_V2"));
        assertFalse(Api.isNeedLoginBeforeCalled(Api.getApi(Api.R_registerUser_V1)));
        assertFalse(Api.isNeedLoginBeforeCalled("R_FindPwdByLoginName_V2"));
        assertTrue(Api.isNeedLoginBeforeCalled("R_BindDevice_V3"));
        assertTrue(Api.isNeedLoginBeforeCalled("GetDeviceDetial"));
    }

    @Test
    public void platformIsRecordedPerIdAndDefaultsToTheGpsService() {
        // R_loginUser_V2 belongs to the robot service and GetUrl to MQTT, while GetDeviceDetial
        // falls to the GPS default.
        assertTrue(Api.isPlatformService(Api.R_loginUser_V2, Api.Platform_RobotService));
        assertFalse(Api.isPlatformService(Api.R_loginUser_V2, Api.Platform_GpsService));
        assertTrue(Api.isPlatformService(Api.GetUrl, Api.Platform_MqttService));
        assertTrue(Api.isPlatformService(Api.GetDeviceDetial, Api.Platform_GpsService));
    }
}
