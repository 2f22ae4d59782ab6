/*
 * Tests NetHelper and ApiExcutor against an HttpServer on a free local port, which startPlatform
 * sets as VellezaConfig's domain. The server's handler records the Content-Type and body of each
 * request under its path. It then answers with the text the test put in answers for that path, or
 * with HTTP 500 when none was set. The tests check how single-quoted parameter strings are sent,
 * and how the answer's d member becomes a bean or a list. They also check how failures become null
 * or a callback error, and how ApiExcutor's threads are stopped and its errors reported.
 */
package cc.velleza.zhongxing.s520watch.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.TulingService;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device;
import cc.velleza.zhongxing.s520watch.entity.Device_Bind;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.Response;

/** Requests to the platform through NetHelper, against a platform answering on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NetHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Answer bodies keyed by request path; a path missing here is answered with 500.
     */
    private final Map<String, String> answers = new HashMap<>();
    /**
     * Last request per path, stored as the Content-Type, a newline, then the body.
     */
    private final Map<String, String> received = new HashMap<>();
    private HttpServer server;

    @Before
    public void startPlatform() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the domain.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Recorded before the response is sent, so the entry exists by the time the client has
            // its answer.
            received.put(path, exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer = answers.get(path);
            byte[] body = (answer == null ? "server error" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Must run before any NetHelper call so that requests are addressed to this server.
        VellezaConfig.setVariableDOMAIN("http://localhost:" + server.getAddress().getPort());
    }

    @After
    public void stopPlatform() {
        server.stop(0);
    }

    @Test
    public void theCallersPseudoJsonGoesOutAsJsonAndDIsReadAsTheBean() {
        answers.put("/server/mobileservice.asmx/GetDeviceDetial",
                "{\"d\":{\"SerialNumber\":\"12345\",\"DeviceName\":\"Tom\",\"OutDatetime\":\"/Date(1420070400000)/\"}}");
        // The parameters are written with single quotes; the assertions below show they arrive as
        // standard JSON with the same members, and the /Date(ms)/ value becomes a Date of exactly
        // that many milliseconds.
        Device device = NetHelper.getInstance().invoke(Api.GetDeviceDetial, "{'SerialNumber':'12345','n':1}", Device.class, context);
        assertEquals("Tom", device.DeviceName);
        assertEquals(1420070400000L, device.OutDatetime.getTime());
        // Split into the Content-Type line and the body; the limit of 2 keeps any newline inside
        // the body.
        String[] request = received.get("/server/mobileservice.asmx/GetDeviceDetial").split("\n", 2);
        assertTrue(request[0], request[0].startsWith("application/json"));
        // Compared as parsed JSON, so member order and spacing don't matter.
        assertEquals(JsonParser.parseString("{\"SerialNumber\":\"12345\",\"n\":1}"), JsonParser.parseString(request[1]));
    }

    @Test
    public void accountApisGoToTheRobotServiceAndArraysBecomeLists() {
        // This R_ API is answered only under robotservice.asmx, so a result proves the request
        // went there rather than to mobileservice.asmx.
        answers.put("/server/robotservice.asmx/R_GetBindDevicesByLoginName_V3",
                "{\"d\":[{\"Serialnumber\":\"1\",\"IsMain\":true,\"Dev\":{\"DeviceTypeID\":46}},{\"Serialnumber\":\"2\"}]}");
        List<Device_Bind> binds = NetHelper.getInstance().invokeReturnCollection(Api.R_GetBindDevicesByLoginName_V3,
                "{'LoginName':'a','deviceTypeids':[41,46]}", Device_Bind.class, context);
        assertEquals(2, binds.size());
        assertTrue(binds.get(0).IsMain);
        // DeviceTypeID 46 in the nested Dev maps to S4GWatch through getSupportDeviceType.
        assertEquals(VellezaConfig.SupportDeviceType.S4GWatch, binds.get(0).Dev.getSupportDeviceType());
    }

    @Test
    public void failedAnswersGiveNoResult() {
        // no answer set: HTTP 500
        assertNull(NetHelper.getInstance().invoke(Api.SHX520FindDevice, "{'Serialnumber':'1'}", String.class, context));
        // A null d and a body without d also give null; only the answer with d present returns its
        // value, here the string "0".
        answers.put("/server/mobileservice.asmx/SHX520FindDevice", "{\"d\":null}");
        assertNull(NetHelper.getInstance().invoke(Api.SHX520FindDevice, "{'Serialnumber':'1'}", String.class, context));
        answers.put("/server/mobileservice.asmx/SHX520FindDevice", "{\"Message\":\"unknown\"}");
        assertNull(NetHelper.getInstance().invoke(Api.SHX520FindDevice, "{'Serialnumber':'1'}", String.class, context));
        answers.put("/server/mobileservice.asmx/SHX520FindDevice", "{\"d\":\"0\"}");
        assertEquals("0", NetHelper.getInstance().invoke(Api.SHX520FindDevice, "{'Serialnumber':'1'}", String.class, context));
    }

    @Test
    public void theChatbotGetsTheParametersAsFormFields() {
        answers.put("/app-author/bind_status", "{\"code\":0,\"payload\":1}");
        // the chatbot's host is reached through a proxy setting pointed at this machine
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        final Object[] got = new Object[1];
        // The proxy properties are cleared in finally so later requests in the run are not routed
        // through this server.
        try {
            // Passing true makes the call complete before invoke returns, as the next test checks,
            // so got is already set when the assertion after finally runs.
            NetHelper.getInstance().invoke(TulingService.Companion.getApi_Bind_Status(), true,
                    "{'apiKey':'K','uid':'12 3','deviceId':'123'}", TulingService.class,
                    new HttpCallback<TulingService.Companion.Ret>() {
                        @Override
                        public void onResponse(Call<TulingService.Companion.Ret> call, Response<TulingService.Companion.Ret> response) {
                            got[0] = response.body().getPayload();
                        }

                        @Override
                        public void onFailure(Call<TulingService.Companion.Ret> call, Throwable t) {
                            got[0] = t;
                        }
                    });
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertEquals(1, got[0]);
        // Each member of the parameter string is sent as a URL-encoded form field in the given
        // order, so the space in "12 3" goes out as %20.
        assertEquals("application/x-www-form-urlencoded\napiKey=K&uid=12%203&deviceId=123", received.get("/app-author/bind_status"));
    }

    @Test
    public void aSynchronousCallAnswersItsCallbackBeforeReturning() {
        final Object[] got = new Object[1];
        HttpCallback<TulingService.Companion.Ret> callback = new HttpCallback<TulingService.Companion.Ret>() {
            @Override
            public void onResponse(Call<TulingService.Companion.Ret> call, Response<TulingService.Companion.Ret> response) {
                got[0] = response.code();
            }

            @Override
            public void onFailure(Call<TulingService.Companion.Ret> call, Throwable t) {
                got[0] = t;
            }
        };
        // With no answer set, the 500 still arrives through onResponse rather than onFailure, so
        // got holds the status code.
        NetHelper.getInstance().invoke("SHX520FindDevice", true, "{'Serialnumber':'1'}",
                cc.velleza.zhongxing.s520watch.config.GpsService.class, callback);
        assertEquals(500, got[0]);
        // A parameter string that is not complete JSON ends in onFailure, so got holds a
        // Throwable.
        NetHelper.getInstance().invoke("SHX520FindDevice", true, "{'Serialnumber':",
                cc.velleza.zhongxing.s520watch.config.GpsService.class, callback);
        assertTrue(got[0] instanceof Throwable);
    }

    @Test
    public void stoppingOneApisThreadsLeavesTheOthersToBeStopped() throws InterruptedException {
        // The action sleeps 20 s and counts the latch down only when interrupted, so the latch
        // shows whether a stopThread call reached its thread.
        ApiExcutor excutor = ApiExcutor.newInstance(context);
        final CountDownLatch stopped = new CountDownLatch(1);
        excutor.excuteOnNewThread(Api.SHX520StartRecord, new ApiAction<String>() {
            @Override
            public String request(int api) {
                try {
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    stopped.countDown();
                }
                return null;
            }
        }, null);
        // Stopping another API's threads is meant to leave this one sleeping; the no-argument
        // stopThread then interrupts it, and the five-second wait ends long before the sleep
        // would.
        excutor.stopThread(Api.SHX520SigleAddressQuery);
        excutor.stopThread();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aFailingBuiltInActionIsAnErrorNotAnAnswer() throws InterruptedException {
        final Object[] got = new Object[1];
        // Only response and onError are overridden; got holds whichever of them is called.
        ApiExcutor.newInstance(context).excuteOnNewThread(Api.queryAllMessage, new ApiAction<Object>() {
            @Override
            public void response(ReturnValue<Object> returnValue) {
                got[0] = returnValue;
            }

            @Override
            public void onError(Throwable throwable) {
                got[0] = throwable;
            }
        }, null); // no parameters: the message query throws
        // Waits up to 5000 ms for got to be set; the result must be the Throwable passed to
        // onError, not a ReturnValue.
        AppBoot.until("an answer or an error", () -> got[0] != null, 5000);
        assertTrue(String.valueOf(got[0]), got[0] instanceof Throwable);
    }
}
