/*
 * Stand-in for the game's server as the game's socket (CBTLSSocket over SecureSocket) meets it: a
 * plain TLS server on 127.0.0.1 (a free port) speaking the socket's frames. A client first sends the
 * 4 bytes "CORE", then frames: a 4-byte big-endian length that counts the 2 type bytes and the body,
 * a 2-byte big-endian type, the body. Its first frame is the handshake.
 *
 * The certificate is self-signed, made for this run by the JDK's keytool in a keystore under
 * java.io.tmpdir. The game's socket trusts what the JVM's default SSLContext trusts: the setting
 * that makes this server trusted is that default, set to trustingContext() (SSLContext.setDefault),
 * or -Djavax.net.ssl.trustStore=keyStore() with the password "game-server" on a fresh JVM.
 *
 * One client at a time (a new connection replaces the old). Test controls: frames() (each frame
 * received, oldest first), preamble() (the first 4 bytes of the connection), send(type, body),
 * drop() (closes the connection from the server's side), peerClosed() (the client closed it).
 */
package com.elmedor.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class GameServer implements AutoCloseable {
    private static final char[] PASSWORD = "game-server".toCharArray();

    public static final class Frame {
        public final int type;
        public final byte[] body;

        Frame(int type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private final File keyStoreFile;
    private final KeyStore keyStore;
    private final SSLServerSocket serverSocket;
    private final List<Frame> frames = new ArrayList<>();
    private String preamble;
    private SSLSocket client;
    private boolean peerClosed;
    private boolean dropped;

    public GameServer() throws IOException, GeneralSecurityException, InterruptedException {
        keyStoreFile = File.createTempFile("game-server", ".p12");
        keyStoreFile.delete();
        keyStoreFile.deleteOnExit();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "game-server", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        serverSocket = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::accept, "game-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** "127.0.0.1:port", the form CBTLSSocket.open takes. */
    public String address() {
        return "127.0.0.1:" + serverSocket.getLocalPort();
    }

    public File keyStore() {
        return keyStoreFile;
    }

    /** A TLS context that trusts this server's certificate. */
    public SSLContext trustingContext() throws GeneralSecurityException, IOException {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("game-server", keyStore.getCertificate("game-server"));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context;
    }

    public synchronized List<Frame> frames() {
        return new ArrayList<>(frames);
    }

    public synchronized String preamble() {
        return preamble;
    }

    public synchronized boolean peerClosed() {
        return peerClosed;
    }

    public synchronized void send(int type, byte[] body) throws IOException {
        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        out.writeInt(body.length + 2);
        out.writeShort(type);
        out.write(body);
        out.flush();
    }

    public synchronized void drop() throws IOException {
        dropped = true;
        client.close();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                SSLSocket socket = (SSLSocket) serverSocket.accept();
                synchronized (this) {
                    client = socket;
                    peerClosed = false;
                    dropped = false;
                }
                Thread reader = new Thread(() -> read(socket), "game-server-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(SSLSocket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] core = new byte[4];
            in.readFully(core);
            synchronized (this) {
                preamble = new String(core, StandardCharsets.US_ASCII);
            }
            while (true) {
                int length = in.readInt();
                int type = in.readUnsignedShort();
                byte[] body = new byte[length - 2];
                in.readFully(body);
                synchronized (this) {
                    frames.add(new Frame(type, body));
                }
            }
        } catch (IOException e) {
            // End of stream, or the connection broken: the client's doing unless drop() or close()
            // closed it.
            synchronized (this) {
                peerClosed = socket == client && !dropped;
            }
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        synchronized (this) {
            dropped = true;
            if (client != null) {
                client.close();
            }
        }
    }
}
