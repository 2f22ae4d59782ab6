/*
 * Drives HttpService through the JVM's http.proxy properties, first pointing them at a port
 * nothing listens on, then at a local server that answers 500. Both failures must reach the
 * listener's onError with the same network message: code 0 when no answer came, and the HTTP
 * status when one did.
 */
package cn.yc.base.http.service;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cn.yc.base.bean.HttpRespnse;
import cn.yc.base.bean.request.EDVideoListRequest;
import cn.yc.base.listener.HttpCallListener;

/** The content API's calls when they fail: no network and an error answer both tell the network message. */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {
    /**
     * Synchronized because the listener may be called off the test thread.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @After
    public void tearDown() {
        // Clears the proxy properties so the redirect does not carry over into later tests.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void aFailedCallAndAnErrorAnswerReportTheNetworkMessage() throws Exception {
        HttpService service = new HttpService(RuntimeEnvironment.getApplication());
        service.setMCallListener(new HttpCallListener() {
            @Override
            public <T> void onNext(HttpRespnse<T> data) {
                heard.add("next " + data.getData());
            }

            @Override
            public void onError(int code, String msg) {
                heard.add(code + " " + msg);
            }
        });
        int closed;
        // The socket is opened only to get a free loopback port and is closed at once, so
        // connecting to that port is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        useProxy(closed);
        service.loadVideoList(new EDVideoListRequest());
        AppBoot.until("failure heard", () -> !heard.isEmpty(), 20000);
        // No HTTP answer arrived, so the reported code is 0.
        assertEquals(List.of("0 Network error, please check your connection"), heard);

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        List<String> answered = Collections.synchronizedList(new ArrayList<>());
        server.createContext("/", ex -> {
            // A length of -1 sends the 500 with no body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
            // Records the requested path; query() must hit "/query" exactly once.
            answered.add(ex.getRequestURI().getPath());
        });
        server.start();
        try {
            useProxy(server.getAddress().getPort());
            service.query(new EDVideoListRequest());
            AppBoot.until("error heard", () -> heard.size() == 2, 20000);
            assertEquals(List.of("/query"), answered);
            assertEquals("500 Network error, please check your connection", heard.get(1));
        } finally {
            // Stops the server with no grace delay, even when an assertion fails.
            server.stop(0);
        }
    }

    private static void useProxy(int port) {
        // The JVM's default proxy selection reads these two properties for plain HTTP connections.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port));
    }
}
