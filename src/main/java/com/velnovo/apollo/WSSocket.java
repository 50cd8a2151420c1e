package com.velnovo.apollo;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLSocket;

/**
 * One TLS connection of the pool. A reader thread queues the bytes as they arrive; read() takes
 * them in order and waits while none are there. After the connection ends read() gives null.
 */
public class WSSocket {
    private static String LOGTAG = "WSSocket";
    private static final byte[] END = new byte[0];
    private final LinkedBlockingQueue<byte[]> mReceived = new LinkedBlockingQueue<byte[]>();
    private SSLSocket mSocket;
    private OutputStream mOutput;

    public void init(SSLSocket socket) throws IOException {
        mSocket = socket;
        socket.startHandshake();
        mOutput = socket.getOutputStream();
        final InputStream input = socket.getInputStream();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[16 * 1024];
                try {
                    int len;
                    while ((len = input.read(buffer)) > 0) {
                        mReceived.add(Arrays.copyOf(buffer, len));
                    }
                } catch (IOException e) {
                    Log.i(LOGTAG, "read ended: " + e.getMessage());
                }
                mReceived.add(END);
            }
        }, LOGTAG);
        reader.setDaemon(true);
        reader.start();
    }

    public byte[] read() throws InterruptedException {
        byte[] bytes = mReceived.take();
        if (bytes == END) {
            // keep the end mark for later reads
            mReceived.add(END);
            return null;
        }
        return bytes;
    }

    public void writeBytes(byte[] bytes) throws IOException {
        mOutput.write(bytes);
        mOutput.flush();
    }

    public void close() throws IOException {
        mSocket.close();
    }
}
