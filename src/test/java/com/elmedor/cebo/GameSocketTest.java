/*
 * Exercises CBTLSSocket, the application's TLS socket, against a GameServer on the local host.
 * Before each test the game launches, its socket is taken, and the server's trusting context is
 * made the JVM default so the server's certificate is accepted. On open, the socket sends the
 * "CORE" preamble and then a type-255 frame carrying the session bytes. Each request goes out as a
 * typed frame, and each server frame comes back to native as ssNativeHandleData with type, body
 * and length. The tests count CBTLSSocket.closed to show that a local close, a server drop, a lost
 * network and each failed open are reported once.
 */
package com.elmedor.cebo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.elmedor.cebo.nativecore.NativeCalls;
import com.elmedor.cebo.start.GameStart;
import com.elmedor.server.GameServer;
import com.syrira.syriraSDK.LoyaltyTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class GameSocketTest {

    private GameServer server;
    /**
     * The default context is saved here so that stopServer can put it back. Otherwise later tests
     * in the same JVM would keep trusting this server.
     */
    private SSLContext previousDefault;
    private CBTLSSocket socket;

    /** The game started, and the stand-in server trusted through the JVM's default TLS context. */
    @Before
    public void startServer() throws Exception {
        GameStart.launch();
        socket = ((TouchApplication) RuntimeEnvironment.getApplication()).getSocket();
        server = new GameServer();
        // The default must be read before setDefault replaces it.
        previousDefault = SSLContext.getDefault();
        SSLContext.setDefault(server.trustingContext());
        // Clearing after launch and setup leaves only the calls this test causes.
        NativeCalls.clear();
    }

    @After
    public void stopServer() throws Exception {
        // Restoring happens first so that a failing close cannot leave the trusting context
        // installed.
        SSLContext.setDefault(previousDefault);
        socket.close();
        server.close();
    }

    private void openWithHandshake() throws Exception {
        NativeCaller.call(socket, "open", server.address(), "session-42".getBytes(StandardCharsets.UTF_8));
        // The handshake is the first and only frame until the test sends a request.
        LoyaltyTestSupport.await(() -> server.frames().size() == 1);
        assertEquals("CORE", server.preamble());
        assertEquals(255, server.frames().get(0).type);
        assertEquals("session-42", new String(server.frames().get(0).body, StandardCharsets.UTF_8));
    }

    private static int closedCount() throws InterruptedException {
        // The pause gives a late duplicate close report time to arrive before counting, so a
        // second report would not be missed.
        Thread.sleep(200);
        return NativeCalls.of("CBTLSSocket.closed").size();
    }

    /** Live threads running SecureSocket's read and write loops. */
    private static long socketWorkers() {
        // This counts threads that have any stack frame from a class whose name begins with
        // "SecureSocket$", meaning one of SecureSocket's nested classes.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(SecureSocket.class.getName() + "$"))).count();
    }

    @Test
    public void opensRequestsReadsFramesAndReportsCloseOnce() throws Exception {
        // The baseline is taken before opening, so the later check compares against the threads
        // that were alive before this socket existed.
        long workers = socketWorkers();
        openWithHandshake();

        // The request's type 12 and body "ping" arrive as the second frame.
        NativeCaller.call(socket, "request", "ping".getBytes(StandardCharsets.UTF_8), 12);
        LoyaltyTestSupport.await(() -> server.frames().size() == 2);
        assertEquals(12, server.frames().get(1).type);
        assertEquals("ping", new String(server.frames().get(1).body, StandardCharsets.UTF_8));

        server.send(7, "welcome".getBytes(StandardCharsets.UTF_8));
        // A frame with a type and no body is handed on too, and reading goes on after it.
        server.send(9, new byte[0]);
        // 300 is above 255, so this shows the frame type is not cut down to one byte on the way to
        // native.
        server.send(300, "again".getBytes(StandardCharsets.UTF_8));
        // The third argument is the body length: 7 for "welcome" and 0 for the empty body.
        LoyaltyTestSupport.await(() -> NativeCalls.of("CBTLSSocket.ssNativeHandleData").size() == 3);
        Object[] first = NativeCalls.of("CBTLSSocket.ssNativeHandleData").get(0);
        assertEquals(7, first[0]);
        assertArrayEquals("welcome".getBytes(StandardCharsets.UTF_8), (byte[]) first[1]);
        assertEquals(7, first[2]);
        assertArrayEquals(new Object[]{9, new byte[0], 0}, NativeCalls.of("CBTLSSocket.ssNativeHandleData").get(1));
        assertEquals(300, NativeCalls.of("CBTLSSocket.ssNativeHandleData").get(2)[0]);

        socket.close();
        LoyaltyTestSupport.await(server::peerClosed);
        assertEquals(1, closedCount());
        // Both worker threads end with the socket.
        LoyaltyTestSupport.await(() -> socketWorkers() == workers);
    }

    @Test
    public void aFailedOpenIsReportedOnceAndSendsNoHandshake() throws Exception {
        int freePort;
        // Binding port 0 gets a free port, and closing it at once leaves nothing listening, so the
        // connection is refused.
        try (ServerSocket unused = new ServerSocket(0)) {
            freePort = unused.getLocalPort();
        }
        NativeCaller.call(socket, "open", "127.0.0.1:" + freePort, "session-42".getBytes(StandardCharsets.UTF_8));
        LoyaltyTestSupport.await(() -> !NativeCalls.of("CBTLSSocket.closed").isEmpty());

        // The server's certificate names 127.0.0.1, not localhost: the handshake fails.
        NativeCaller.call(socket, "open", "localhost:" + server.address().split(":")[1], "session-42".getBytes(StandardCharsets.UTF_8));
        // Each failed open is its own report, so two failures make 2. The empty frame list shows
        // that no handshake was sent.
        LoyaltyTestSupport.await(() -> NativeCalls.of("CBTLSSocket.closed").size() == 2);
        assertTrue(server.frames().isEmpty());
        socket.close();
        // Closing after the failures adds nothing, so the count stays at 2.
        assertEquals(2, closedCount());
    }

    @Test
    public void aServerDropIsReportedOnceAndTheLaterCloseAddsNone() throws Exception {
        openWithHandshake();
        // The server's drop is reported by the socket itself, and the close that follows must not
        // report it a second time.
        server.drop();
        LoyaltyTestSupport.await(() -> !NativeCalls.of("CBTLSSocket.closed").isEmpty());
        socket.close();
        assertEquals(1, closedCount());
    }

    @Test
    public void losingTheNetworkClosesTheSocket() throws Exception {
        openWithHandshake();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the no-connectivity broadcast is delivered when the main looper
        // runs. The application then closes the socket, which the server sees as a peer close.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();

        LoyaltyTestSupport.await(server::peerClosed);
        assertEquals(1, closedCount());
    }
}
