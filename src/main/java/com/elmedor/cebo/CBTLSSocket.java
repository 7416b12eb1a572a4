/*
 * Runs a framed binary protocol over SecureSocket for native code. open connects on a new thread,
 * writes "CORE" and a handshake frame, and then starts reading. Every frame is a 4-byte big-endian
 * length that counts 2 type bytes plus the body, then the type, then the body. ssReadData
 * alternates between a 6-byte header read (tag 0) and a body read (tag 1), passes each message to
 * ssNativeHandleData, and then asks for the next header. Every touch of the socket field happens
 * under socketSync.
 */
package com.elmedor.cebo;

import java.io.IOException;

public class CBTLSSocket extends AppSingleEntity<CEBOApplication> implements ISecureSocketDelegate {

    private static final byte[] core = new byte[]{'C', 'O', 'R', 'E'};
    /**
     * Static header buffer that every handshake reuses; metroHandshake fills it completely before
     * writing it.
     */
    private static final byte[] prelude = new byte[6];
    /**
     * Holds the type field of the last header read, for the tag-1 branch that delivers the
     * matching body.
     */
    private int messageId = 1;
    private SecureSocket socket;
    /**
     * Set when an open begins and cleared the first time ssClosed runs, so native closed() is
     * called at most once per open.
     */
    private boolean isOpen = false;
    private final Object socketSync = new Object();

    CBTLSSocket(final CEBOApplication app) {
        super(app);
        synchronized (socketSync) {
            socket = null;
        }
    }

    public native void init();

    public void close() {
        synchronized (socketSync) {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        }
    }

    private void open(final String url, final byte[] fragment) {

        // Connecting blocks on the network, so it runs on its own thread and open returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (socketSync) {
                    if (socket != null) {
                        socket.close();
                    }
                    socket = new SecureSocket(CBTLSSocket.this);
                }
                isOpen = true;
                // The address is split at its last colon: "example.com:443" gives host
                // "example.com" and port 443. With no colon, a leading colon or a trailing colon,
                // the new socket is created and isOpen is set, but nothing connects.
                int index = url.lastIndexOf(":");
                if (index > 0 && index < url.length() - 1) {
                    String host = url.substring(0, index);
                    int port = Integer.parseInt(url.substring(index + 1));
                    synchronized (socketSync) {
                        if (socket != null) {
                            try {
                                socket.open(host, port);
                            } catch (IOException e) {
                                // A failed connect closes the socket, which reports the closure to
                                // native code, and no handshake is sent.
                                e.printStackTrace();
                                socket.close();
                                return;
                            }
                        }
                    }
                    // The handshake and the first header read each take the lock themselves and
                    // return if close has cleared the socket in the meantime.
                    metroHandshake(fragment);
                    readResponse();
                }
            }
        }).start();
    }

    private void metroHandshake(final byte[] data) {
        synchronized (socketSync) {
            if (socket == null) {
                return;
            }
            socket.writeData(core);
        }
        // For a 10-byte fragment, frameLength is 12, giving prelude bytes 00 00 00 0C followed by
        // type 0x00FF.
        int frameLength = data.length + 2;
        prelude[0] = getByte(frameLength, 24);
        prelude[1] = getByte(frameLength, 16);
        prelude[2] = getByte(frameLength, 8);
        prelude[3] = getByte(frameLength, 0);
        prelude[4] = getByte(255, 8);
        prelude[5] = getByte(255, 0);
        synchronized (socketSync) {
            if (socket != null) {
                socket.writeData(prelude);
                socket.writeData(data);
            }
        }
    }

    /**
     * Returns the byte at the given bit offset: getByte(0x1234, 8) is 0x12 and getByte(0x1234, 0)
     * is 0x34.
     */
    private static byte getByte(int num, int shift) {
        return (byte) ((num >> shift) & 0xff);
    }

    private void readResponse() {
        synchronized (socketSync) {
            if (socket == null) {
                return;
            }
            socket.readData(6, 0);
        }
    }

    private void request(final byte[] data, final int type) {
        synchronized (socketSync) {
            // This check is only a shortcut; the write below checks the socket again, because
            // close can run between the two locks.
            if (socket == null || socket.isClosed()) {
                return;
            }
        }

        // For a 3-byte payload with type 7, the frame is 9 bytes: 00 00 00 05 00 07 followed by
        // the payload, copied in at offset 6.
        byte[] frame = new byte[data.length + 2 + 4];
        System.arraycopy(data, 0, frame, 6, data.length);
        int frameLength = data.length + 2;
        frame[0] = getByte(frameLength, 24);
        frame[1] = getByte(frameLength, 16);
        frame[2] = getByte(frameLength, 8);
        frame[3] = getByte(frameLength, 0);
        frame[4] = getByte(type, 8);
        frame[5] = getByte(type, 0);
        synchronized (socketSync) {
            if (socket != null) {
                socket.writeData(frame);
            }
        }
    }

    @Override
    public void ssReadData(byte buffer[], int len, int tag) {
        switch (tag) {
            case 0:
                // The length includes the 2 type bytes. A length of 2 or less has no body, so the
                // empty frame goes to native code at once and the next header is read.
                int length = (buffer[0] & 0xff) << 24 |
                        (buffer[1] & 0xff) << 16 |
                        (buffer[2] & 0xff) << 8 |
                        (buffer[3] & 0xff);
                messageId = (buffer[4] & 0xff) << 8 |
                        (buffer[5] & 0xff);
                if (length > 2) {
                    synchronized (socketSync) {
                        if (socket != null) {
                            // For a length of 12, this reads the 10 body bytes under tag 1.
                            socket.readData(length - 2, 1);
                        }
                    }
                } else {
                    ssNativeHandleData(messageId, new byte[0], 0);
                    readResponse();
                }
                break;
            case 1:
                // Once the body is delivered, the next header read starts, so reading goes on
                // until the socket closes.
                ssNativeHandleData(messageId, buffer, len);
                readResponse();
                break;
        }
    }

    @Override
    public void ssClosed() {
        synchronized (socketSync) {
            if (isOpen) {
                closed();
                isOpen = false;
            }
        }
    }

    private native void ssNativeHandleData(int messageId, byte buffer[], int len);

    private native void closed();
}
