/*
 * Tests ThriftHttpClient against a local ThriftHttpServer. Writes are buffered until flush posts
 * them as one Thrift request body, and the response is then read back in chunks. A session cookie
 * is kept past restartProcess, which nulls the static in-memory cookie jar so that a new client
 * has to reload it from SharedPreferences. clearCookies stops the cookie from being sent, which
 * makes the server open a new session. A flush that fails leaves nothing to read, and its bytes
 * are not carried into the next request.
 */
package com.elmedor.cebo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elmedor.cebo.start.GameStart;
import com.elmedor.server.ThriftHttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ThriftHttpClientTest {

    /** A new process: no cookie jar in memory yet, only what SharedPreferences hold. */
    private static void restartProcess() throws Exception {
        // The jar is a private static field, so it is nulled through reflection.
        Field jar = ThriftHttpClient.class.getDeclaredField("cookieJar");
        jar.setAccessible(true);
        jar.set(null, null);
    }

    @Before
    public void startGame() throws Exception {
        // The game is started before the jar is dropped, so each test begins with only what
        // SharedPreferences hold.
        GameStart.launch();
        restartProcess();
    }

    @Test
    public void flushPostsTheBufferAndTheSessionCookieOutlivesTheClient() throws Exception {
        try (ThriftHttpServer server = new ThriftHttpServer()) {
            ThriftHttpClient client = new ThriftHttpClient();
            assertTrue(client.open(server.url(), 5000));
            client.writeData(new byte[]{1, 2});
            client.writeData(new byte[]{3});
            client.flush();

            ThriftHttpServer.Request first = server.requests().get(0);
            // Two separate writes are sent as a single body.
            assertArrayEquals(new byte[]{1, 2, 3}, first.body);
            assertEquals("application/x-thrift", first.headers.getFirst("Content-Type"));
            assertEquals("application/x-thrift", first.headers.getFirst("Accept"));
            assertEquals("Thrift/0.10 (C++/THttpClient)", first.headers.getFirst("User-Agent"));
            // The first request in a fresh process sends no cookie.
            assertNull(first.headers.getFirst("Cookie"));
            byte[] buffer = new byte[2];
            assertEquals(2, client.readData(buffer));
            assertArrayEquals(new byte[]{1, 2}, buffer);
            assertEquals(1, client.readData(buffer));
            // Each read returns at most the buffer's length: 2 bytes, then the 1 left, then -1
            // once the response is used up.
            assertEquals(-1, client.readData(buffer));
            client.close();
            assertTrue(client.isClosed());

            restartProcess();
            ThriftHttpClient next = new ThriftHttpClient();
            next.open(server.url(), 5000);
            next.writeData(new byte[]{4});
            next.flush();
            // After the restart, the cookie reloaded from storage is sent, with the session id the
            // server issued first.
            assertEquals("session=" + server.sessions().get(0), server.requests().get(1).headers.getFirst("Cookie"));
            // The buffer went with the request: the next flush sends nothing again.
            next.flush();
            assertEquals(0, server.requests().get(2).body.length);

            // The Class target makes NativeCaller invoke the static method.
            NativeCaller.call(ThriftHttpClient.class, "clearCookies");
            next.flush();
            assertNull(server.requests().get(3).headers.getFirst("Cookie"));
            // With no cookie sent, the server opens a second session.
            assertEquals(2, server.sessions().size());
        }
    }

    @Test
    public void aFailedFlushLeavesNothingToReadAndNothingForTheNextRequest() throws Exception {
        ThriftHttpClient client = new ThriftHttpClient();
        try (ThriftHttpServer server = new ThriftHttpServer()) {
            client.open(server.url(), 5000);
            client.writeData(new byte[]{1});
            client.flush();
        }
        // The server is gone: the request fails.
        client.writeData(new byte[]{2});
        client.flush();
        // After the failed request, a read returns 0 rather than -1.
        assertEquals(0, client.readData(new byte[4]));

        try (ThriftHttpServer server = new ThriftHttpServer()) {
            client.open(server.url(), 5000);
            client.writeData(new byte[]{3});
            client.flush();
            // Only the new byte is sent, so the bytes of the failed flush are gone.
            assertArrayEquals(new byte[]{3}, server.requests().get(0).body);
        }
    }
}
