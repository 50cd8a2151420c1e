/*
 * Starts a one-connection TLS echo server on the loopback address with a freshly generated
 * self-signed key, points the JVM's default trust store at that key through system properties, and
 * drives WSSocketPool's connect, send, recv and close by a caller-chosen integer id. Success gives
 * 0 or a byte count, failure a negative code; the properties are cleared after each test.
 */
package com.velnovo.apollo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Plays the engine's native caller of the pool against a TLS echo server on localhost. */
@RunWith(RobolectricTestRunner.class)
// the JDK's TLS reads javax.net.ssl.trustStore at each use; Conscrypt keeps the first default it made
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WSSocketPoolTest {
	/**
	 * The three trust-store properties, in the same order as the values set in echoServer.
	 */
	private static final String[] TRUST = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};

	@After
	public void forgetTrustStore() {
		for (String key : TRUST) {
			// Cleared so later TLS in the same JVM falls back to its default trust.
			System.clearProperty(key);
		}
	}

	/** A self-signed key made with the JDK's keytool; the JVM trusts it through javax.net.ssl.trustStore. */
	private static SSLServerSocket echoServer() throws Exception {
		File store = new File(Files.createTempDirectory("tls").toFile(), "echo.p12");
		// Uses the JDK's own keytool to make an EC key pair with a certificate for CN=localhost,
		// valid for 2 days, in a PKCS12 file.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
				"-alias", "echo", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", "secret").inheritIO().start();
		// Exit code 0 means the store was written; any other code stops the test here.
		assertEquals(0, keytool.waitFor());
		String[] values = {store.getPath(), "secret", "PKCS12"};
		for (int i = 0; i < TRUST.length; i++) {
			// The same file serves as the server's key store and as the client's trust store.
			System.setProperty(TRUST[i], values[i]);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, "secret".toCharArray());
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, "secret".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		// Port 0 takes a free port, read back through getLocalPort; a backlog of 1 fits the single
		// client.
		final SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			// Accepts exactly one connection and echoes each chunk until read returns -1 at end of
			// stream; any error ends the thread silently.
			try (SSLSocket client = (SSLSocket) server.accept()) {
				InputStream in = client.getInputStream();
				OutputStream out = client.getOutputStream();
				byte[] buffer = new byte[1024];
				for (int len; (len = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, len);
				}
			} catch (Exception ignored) {
			}
		}).start();
		return server;
	}

	@Test
	public void connectsSendsReceivesAndClosesWithNegativeCodesForErrors() throws Exception {
		try (SSLServerSocket server = echoServer()) {
			WSSocketPool pool = new WSSocketPool();
			// Id 7 names this connection in every later call.
			assertEquals(0, pool.connect(7, "localhost", server.getLocalPort()));
			assertEquals(5, pool.send(7, "hello".getBytes()));
			byte[] buffer = new byte[64];
			assertEquals(5, pool.recv(7, buffer));
			assertEquals("hello", new String(buffer, 0, 5));

			// a message longer than the caller's buffer is refused, unknown ids too
			assertEquals(6, pool.send(7, "again!".getBytes()));
			// A 2-byte buffer cannot take the 6-byte echo, and recv returns -33.
			assertEquals(-33, pool.recv(7, new byte[2]));
			assertEquals(-21, pool.send(8, buffer));
			assertEquals(-21, pool.recv(8, buffer));
			// Id 8 was never connected, so send, recv and close all return -21.
			assertEquals(-21, pool.close(8));

			assertEquals(0, pool.close(7));
			// After close, recv on the same id returns 0, not -21.
			assertEquals(0, pool.recv(7, buffer));
		}
	}

	@Test
	public void refusesACertificateMadeForAnotherHost() throws Exception {
		try (SSLServerSocket server = echoServer()) {
			// the certificate names localhost, not the address 127.0.0.1
			assertEquals(-13, new WSSocketPool().connect(7, "127.0.0.1", server.getLocalPort()));
		}
	}
}
