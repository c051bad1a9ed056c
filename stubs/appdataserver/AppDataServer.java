/*
 * Stand-in for the app data server (https://appdata.example/calvotia/wvappdata/<language>/), which
 * can't be had here: a small HTTPS server that serves the files of a folder by their URL path, and
 * 404 for a file that the folder lacks, with a certificate for appdata.example that keytool makes
 * once a run. In front of it, a proxy on a free 127.0.0.1 port tunnels each CONNECT to it, so the
 * JVM settings https.proxyHost=127.0.0.1 and https.proxyPort=<proxyPort()> point the app's URLs at
 * it. trust() makes the JVM trust that certificate. Sample data: stubs/appdata.
 */
package appdataserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AppDataServer {

    private static final char[] PASSWORD = "appdata".toCharArray();
    private static KeyStore keys;

    private final HttpsServer server;
    private final ServerSocket proxy;

    /** Serves folder over HTTPS, behind the tunnelling proxy. */
    public static AppDataServer start(final File folder) throws Exception {
        return new AppDataServer(folder);
    }

    private AppDataServer(final File folder) throws Exception {
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys(), PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] data = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, data.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(data);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            try {
                while (true) {
                    Socket app = proxy.accept();
                    daemon(() -> tunnel(app));
                }
            } catch (IOException closed) {
                // stop() closed the proxy
            }
        });
    }

    public int proxyPort() {
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException closed) {
            // already closed
        }
        server.stop(0);
    }

    /** Makes the JVM's HTTPS connections trust the server's certificate, as a device that has it installed. */
    public static void trust() throws Exception {
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** The key and certificate for appdata.example, made by the JDK's keytool on first use. */
    private static synchronized KeyStore keys() throws Exception {
        if (keys == null) {
            File file = File.createTempFile("appdata", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                    "-alias", "appdata", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=appdata.example",
                    "-ext", "SAN=dns:appdata.example").redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keys.load(in, PASSWORD);
            }
        }
        return keys;
    }

    /** Answers the app's CONNECT, then passes the bytes both ways between the app and the HTTPS server. */
    private void tunnel(Socket app) {
        try (Socket target = new Socket("127.0.0.1", server.getAddress().getPort()); Socket client = app) {
            InputStream request = client.getInputStream();
            String head = "";
            while (!head.endsWith("\r\n\r\n")) {
                int c = request.read();
                if (c < 0) return;
                head += (char) c;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> pipe(target, client));
            pipe(client, target);
        } catch (IOException closed) {
            // the app or the server closed the connection
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException closed) {
            // the other side closed the connection
        }
    }

    private static void daemon(Runnable job) {
        Thread thread = new Thread(job);
        thread.setDaemon(true);
        thread.start();
    }
}
