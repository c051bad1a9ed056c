/*
 * Stand-in for the app data server (http://appdata.example/calvotia/wvappdata/<language>/), which
 * can't be had here: a small HTTP server that serves the files of a folder by their URL path, and
 * 404 for a file that the folder lacks. The JVM settings http.proxyHost=127.0.0.1 and
 * http.proxyPort=<its port> point the app's unchanged URLs at it. Sample data: stubs/appdata.
 */
package appdataserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AppDataServer {

    /** Serves folder on a free 127.0.0.1 port; getAddress().getPort() tells which. */
    public static HttpServer start(final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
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
        return server;
    }
}
