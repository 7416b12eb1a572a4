/*
 * Wraps a TLS client socket whose reads and writes run on two background threads, each fed by its
 * own queue. Callers queue read requests (a byte count and a tag) with readData(int, int) and
 * outgoing byte arrays with writeData; the worker threads take them in FIFO order, block on the
 * socket, and report each complete read, or the end of the connection, to the delegate. open must
 * be called before requests are queued, because a request a worker takes before the socket exists
 * is dropped. close ends the workers by setting a shared flag and waking them.
 */
package com.elmedor.cebo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SecureSocket {
    /**
     * Pending read requests; the queue's monitor is also the wait/notify lock for the read thread.
     */
    private final Queue<ReadStruct> readQueue = new ConcurrentLinkedQueue<>();
    private final Queue<byte[]> writeQueue = new ConcurrentLinkedQueue<>();

    private Socket socket = null;
    /**
     * Stops both worker loops; volatile so the workers see the write made by close without taking
     * a lock.
     */
    private volatile boolean isClosed = false;
    private WeakReference<ISecureSocketDelegate> delegate;

    private class ReadStruct {
        public int len = 0;
        public int tag = 0;
        ReadStruct(int len, int tag) {
            this.len = len;
            this.tag = tag;
        }
    }

    /**
     * Both workers start here, so they run for the life of this object even if open is never
     * called.
     */
    SecureSocket(ISecureSocketDelegate delegate) {
        this.delegate = new WeakReference<ISecureSocketDelegate>(delegate);

        Thread readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!SecureSocket.this.isClosed) {
                    try {
                        ReadStruct readStruct = null;
                        synchronized (readQueue) {
                            readStruct = SecureSocket.this.readQueue.poll();
                            // The flag is checked while holding the lock, and close notifies under
                            // the same lock after setting it, so that notify cannot arrive before
                            // this wait starts and be missed.
                            if (readStruct == null && !SecureSocket.this.isClosed) {
                                SecureSocket.this.readQueue.wait();
                                // Can still be null after the wake-up from close; the loop then
                                // re-checks the flag and ends.
                                readStruct = SecureSocket.this.readQueue.poll();
                            }
                        }
                        if (readStruct != null) {
                            readImpl(readStruct.len, readStruct.tag);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        readThread.start();

        Thread writeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!SecureSocket.this.isClosed) {
                    try {
                        byte[] writeArray = null;
                        synchronized (writeQueue) {
                            writeArray = SecureSocket.this.writeQueue.poll();
                            if (writeArray == null && !SecureSocket.this.isClosed) {
                                SecureSocket.this.writeQueue.wait();
                                writeArray = SecureSocket.this.writeQueue.poll();
                            }
                        }
                        if (writeArray != null) {
                            writeImpl(writeArray);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        writeThread.start();
    }

    /**
     * Trusts certificates through the platform default SSLSocketFactory; the TCP connection is
     * made by createSocket.
     */
    public void open(String host, int port) throws IOException {
        SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        SSLSocket sslSocket = (SSLSocket) factory.createSocket(host, port);
        // The handshake also checks that the server's certificate names the host, as HTTPS does.
        SSLParameters parameters = sslSocket.getSSLParameters();
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        sslSocket.setSSLParameters(parameters);
        socket = sslSocket;
    }

    /**
     * Returns at once if already closed. The delegate's ssClosed runs in the finally block, so it
     * is called even when closing the socket throws.
     */
    public void close() {
        if (isClosed) {
            return;
        }

        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
            // Only set after a successful close; if close throws, the flag stays false and the
            // worker threads keep looping. Otherwise the workers waiting on empty queues are woken
            // to see the flag and end.
            isClosed = true;
            synchronized (readQueue) {
                readQueue.notify();
            }
            synchronized (writeQueue) {
                writeQueue.notify();
            }
        }  catch (IOException e) {
            e.printStackTrace();
        } finally {
            delegate.get().ssClosed();
        }
    }

    /**
     * Fills buffer from offset up to length, returning bytes read, or 0 on end of stream,
     * missing socket or error; 0 is the only failure signal callers see.
     */
    private int readData(byte[] buffer, int offset, int length) {
        if (isClosed()) {
            return 0;
        }

        try {
            if (socket != null) {
                // Asks for length - offset bytes; readImpl passes bytes already read as offset and
                // the total as length, so this requests the remainder, e.g. len 10 after 4 bytes
                // gives read(buffer, 4, 6).
                int result = socket.getInputStream().read(buffer, offset, length - offset);
                // read returns -1 at end of stream; that is reported to the delegate as a closed
                // connection.
                if (result > 0) {
                    return result;
                } else {
                    delegate.get().ssClosed();
                    return 0;
                }
            } else {
                delegate.get().ssClosed();
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            close();
            return 0;
        }
    }

    public boolean isClosed() {
        // Based on the socket itself, not the isClosed flag: this is true before open as well as
        // after close.
        return socket == null || socket.isClosed();
    }

    /**
     * Queues a request for exactly len bytes; the tag comes back with the data so replies can be
     * matched to requests.
     */
    public void readData(int len, int tag) {
        synchronized (readQueue) {
            readQueue.add(new ReadStruct(len, tag));
            readQueue.notify();
        }
    }

    /**
     * Loops until len bytes are collected, so the delegate only sees whole messages; a zero from
     * readData drops the partial buffer without any ssReadData call.
     */
    private void readImpl(int len, int tag) {
        try {
            byte[] readBuffer = new byte[len];
            int totalRead = 0;
            while (totalRead < len) {
                int bytesRead = readData(readBuffer, totalRead, len);
                if (bytesRead > 0) {
                    totalRead += bytesRead;
                } else {
                    return;
                }
            }
            delegate.get().ssReadData(readBuffer, len, tag);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            delegate.get().ssClosed();
        }
    }

    /**
     * The array is queued as given, not copied, so the caller should leave it unchanged until it
     * has been written.
     */
    public void writeData(byte[] data) {
        synchronized (writeQueue) {
            writeQueue.add(data);
            writeQueue.notify();
        }
    }

    private void writeImpl(byte[] data) {
        // Before open or after close the data is discarded without notice.
        if (isClosed()) {
            return;
        }

        try {
            if (socket != null) {
                socket.getOutputStream().write(data);
            } else {
                delegate.get().ssClosed();
            }
        } catch (IOException e) {
            e.printStackTrace();
            close();
        }
    }
}
