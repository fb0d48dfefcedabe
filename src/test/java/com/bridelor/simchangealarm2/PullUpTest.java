/*
 * Tests the release-message fetch that runs when the main activity starts. A local HTTP server is
 * set up as the JVM HTTP proxy, so the app's request for the list reaches it, and the server
 * records each path and returns the current list. The tests swap the list text, hold the reply
 * back with a latch, and poll until the expected request and notification counts are reached.
 * Asserts then read the shown notifications through the shadow NotificationManager.
 */
package com.bridelor.simchangealarm2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PullUpTest extends AppTestBase {

    private static final String URL = "/apps/simchangealarm/pullup";
    private static final String A = "<message id=\"A\" title=\"A\" text=\"a\"/>";
    /**
     * Two messages: A with a title, and B marked nogold, which is shown only to users without
     * GOLD.
     */
    private static final String LIST = "<pullup>" + A + "<message id=\"B\" nogold=\"true\" text=\"b\"/></pullup>";

    private HttpServer server;
    /**
     * Volatile because the server thread reads the list and gate while the test thread replaces
     * them.
     */
    private volatile String list = LIST;
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private final List<String> paths = new CopyOnWriteArrayList<String>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back for the proxy settings.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // Holds the reply until the test opens the gate, waiting 5 s at most; the
                    // default zero-count latch does not wait.
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                byte[] body = list.getBytes("UTF-8");
                // The path is recorded before the reply is sent, so the count shows that a request
                // arrived even while the app is still reading it.
                paths.add(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        proxy(server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The proxy properties are JVM-wide, so they are cleared to keep them out of other test
        // classes.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Polls up to 200 times 50 ms, about 10 s, until at least requests paths and expected
     * notifications exist. The last 300 ms wait then catches extra notifications, so that tests
     * expecting 0 can see any that arrive late.
     */
    private List<Notification> shown(int requests, int expected) throws InterruptedException {
        for (int i = 0; i < 200 && (paths.size() < requests || shadowOf(notifications()).size() < expected); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        return shadowOf(notifications()).getAllNotifications();
    }

    // The start fetches the release list off the main thread; each new message notifies once with ic_launcher.
    @Test
    public void newMessagesNotifyOnce() throws Exception {
        gate = new CountDownLatch(1);
        startMainPastFirstRun();
        // The reply is still held at the gate, yet the start has returned, so the fetch did not
        // block the main thread.
        assertEquals(0, shadowOf(notifications()).size());
        gate.countDown();
        List<Notification> shown = shown(1, 2);
        assertEquals(2, shown.size());
        for (Notification n : shown)
            assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
        assertEquals(URL + ".xml", paths.get(0));
        notifications().cancelAll();
        startMainPastFirstRun();
        // The second start makes a second request but notifies nothing, because both messages were
        // already shown.
        assertEquals(0, shown(2, 0).size());
    }

    // With GOLD the messages for users without GOLD are left out.
    @Test
    public void goldLeavesOutNoGoldMessages() throws Exception {
        // The first start gets an empty list, then GOLD is bought before the two-message list is
        // offered.
        list = "<pullup/>";
        startMainPastFirstRun();
        shown(1, 0);
        buyGold();
        list = LIST;
        startMainPastFirstRun();
        List<Notification> shown = shown(2, 1);
        assertEquals(1, shown.size());
        assertEquals("A", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    // In debug mode, switched on from the debug screen, the test list is fetched.
    @Test
    public void debugModeFetchesTestList() throws Exception {
        shadowOf(telephony).setDeviceId("356938035631522");
        shadowOf(telephony).setSubscriberId("216301234579402");
        shadowOf(telephony).setSimSerialNumber("8936301234567894024");
        startMainPastFirstRun();
        shown(1, 0);
        Robolectric.buildActivity(ActivityDebug.class).setup().get().findViewById(R.id.debug_button_switch_active).performClick();
        startMainPastFirstRun();
        shown(2, 0);
        // Only the start after switching debug on asks for the test list.
        assertEquals(Arrays.asList(URL + ".xml", URL + "_test.xml"), paths);
    }

    // A malformed list or an unreachable server shows nothing, the app goes on and shows the message later.
    @Test
    public void failuresShowNothing() throws Exception {
        // Binds a free port and closes it, so connections through that proxy are refused.
        ServerSocket closed = new ServerSocket(0);
        proxy(closed.getLocalPort());
        closed.close();
        ActivityMain main = startMainPastFirstRun();
        assertEquals(0, shown(0, 0).size());
        assertFalse(main.isFinishing());
        proxy(server.getAddress().getPort());
        // An unclosed root element makes the list malformed.
        list = "<pullup>" + A;
        startMainPastFirstRun();
        assertEquals(0, shown(1, 0).size());
        list = LIST;
        startMainPastFirstRun();
        // Both messages appear after the failures, so neither failure marked them as shown.
        assertEquals(2, shown(2, 2).size());
    }
}
