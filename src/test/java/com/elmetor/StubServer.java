/*
 * before() finds a free port, starts the Python script on it and waits for its "listening" line.
 * It then drains further output and sets the HTTPS proxy properties. Last, it installs a default
 * SSL socket factory that trusts the certificate fetched from the server over plain HTTP. after()
 * and stop() end the process. state() reads the server's current data, and idleUntil lets
 * main-looper callbacks run until a test's condition holds.
 */
package com.elmetor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/**
 * Runs stubs/server.py on the sample data and points the app's requests at it through the JVM's
 * HTTPS proxy settings, trusting the certificate that the server makes, as the start does: a
 * JUnit rule, stopped after each test.
 */
public class StubServer extends ExternalResource {
    private Process process;
    public int port;

    @Override
    protected void before() throws Exception {
        // Binding port 0 lets the OS choose a free port; the socket is closed at once so the
        // script can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // stderr is merged into stdout, so a startup error is the first line read and shows in the
        // exception.
        process = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port), "stubs/sample.json")
                .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Blocks until the script prints a line; a script that exits silently yields null.
        String line = out.readLine();
        if (line == null || !line.startsWith("listening")) {
            throw new IllegalStateException("stub server did not start: " + line);
        }
        // Keeps reading so the script never blocks on a full output pipe; as a daemon it does not
        // keep the JVM alive.
        Thread drain = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (out.readLine() != null) {
                    }
                } catch (Exception ignored) {
                }
            }
        });
        drain.setDaemon(true);
        drain.start();
        // These JVM-wide settings send every HTTPS request to the stub's port, which also answers
        // plain HTTP on the /stub/ paths.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        // An empty PKCS12 store (loaded with nulls) that holds only the stub's certificate becomes
        // the sole trust source for HttpsURLConnection.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("stub", CertificateFactory.getInstance("X.509").generateCertificate(get("cert")));
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    private InputStream get(String what) throws Exception {
        // NO_PROXY makes this call go straight to the server.
        return new URL("http://127.0.0.1:" + port + "/stub/" + what).openConnection(Proxy.NO_PROXY).getInputStream();
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            // Restores the interrupt flag swallowed by waitFor.
            Thread.currentThread().interrupt();
        }
    }

    /** The tasks, events and positions the server holds now. */
    public JSONObject state() throws Exception {
        try (InputStream in = get("state")) {
            // With "\\A" as the delimiter, the whole body is read as one token.
            return new JSONObject(new Scanner(in, "utf-8").useDelimiter("\\A").next());
        }
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before each idle, so one that already holds returns at once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Runs tasks posted to the main looper, then sleeps 20 ms so background threads can
            // make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
