/*
 * Holds TLS connections keyed by an integer connection id and drives them through int-returning
 * calls. connect builds a host-checked TLS socket, wraps it in a WSSocket and stores it under the
 * id; send, recv and close look the id up and forward to that wrapper. Failures come back as
 * negative codes rather than exceptions: -21 for an unknown id, -11 to -13 for the connect stages,
 * and -22, -23 or -33 for transfer and close errors.
 */
package com.velnovo.apollo;

import android.util.Log;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.HashMap;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

    public class WSSocketPool {
    private static String LOGTAG = "WSSocketPool";
    private HashMap<Integer, WSSocket> mSockets = new HashMap<Integer, WSSocket>();
    /**
     * Returns 0 on success. The entry stays in mSockets after closing, so a later connect with the
     * same cid replaces it.
     */
    public int close(int cid){
        Log.i(LOGTAG, "close  cid:" + cid);
        int ret_code = 0;

        WSSocket oSocket = mSockets.get(cid);
        if (oSocket == null) {
            return -21;
        }

        try {
            oSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
            ret_code = -23;
        }
        return ret_code;


    }

    public int connect(int cid, String host, int port){
        Log.i(LOGTAG, "connect  cid:" + cid + " host:" + host.toString() + " port:" + port);

        SocketFactory factory = null;
        try {
            factory = getSocketFactory();
        } catch (CertificateException e) {
            e.printStackTrace();
            return -11;
        } catch (IOException e) {
            e.printStackTrace();
            return -11;
        }

        SSLSocket socket = null;
        try {
            socket = (SSLSocket) factory.createSocket(host, port);
            // the handshake (in WSSocket.init) checks that the certificate is for this host
            SSLParameters params = socket.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            socket.setSSLParameters(params);
        } catch (IOException e){
            e.printStackTrace();
            return -12;

        }

        WSSocket oSocket = new WSSocket();
        try {
            oSocket.init(socket);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            // Nothing is stored for this cid when setup fails, and the raw socket was closed just
            // above so it is not left open.
            return -13;
        }

        // Replaces any earlier wrapper stored under the same cid.
        mSockets.put(cid, oSocket);
        return 0;

    }

    /**
     * Returns null when TLS is unavailable or the context fails to initialise; those errors are
     * only logged, not thrown.
     */
    public SSLSocketFactory getSocketFactory() throws CertificateException, IOException
    {
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
            SecureRandom secureRandom = new SecureRandom();
            // null trust managers select the platform's default certificate validation
            sc.init(null, null, secureRandom);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return  (sc != null) ? sc.getSocketFactory() : null;
    }

    public int recv(int cid, byte[] buffer){
        WSSocket oSocket = mSockets.get(cid);
        if (oSocket == null) {
            return -21;
        }

        byte[] bytes;
        try {
            bytes = oSocket.read();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return -23;
        }

        // A null read yields 0. Otherwise the whole message must fit: 5 bytes read into a 4-byte
        // buffer return -33 and copy nothing, while 5 bytes into an 8-byte buffer fill positions 0
        // to 4 and return 5.
        if (bytes != null) {
            if (buffer.length < bytes.length) {
                return -33;
            }

            System.arraycopy(bytes, 0, buffer, 0, bytes.length);

            return bytes.length;
        }

        return 0;

    }
    public int send(int cid, byte[] buffer){
        WSSocket oSocket = mSockets.get(cid);
        if (oSocket == null) {
            return -21;
        }

        try {
            oSocket.writeBytes(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            return -22;
        }
        // Reports the whole buffer length as sent once writeBytes returns without an exception.
        return buffer.length;
    }
}
