package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

/**
 * Stand-in for the outside hosts of the podcast feeds and episode files, which this machine
 * cannot reach: a plain HTTP server on localhost serving stubs/server/files/ with real lengths and
 * content types. The start and the tests run it with {@code FileHost.start(port)}.
 */
public final class FileHost {

    /** The port the app's track arrays name (http://localhost:8765/...): the start and screen tests use it. */
    public static final int PORT = 8765;

    /** The folder served, relative to the project root. */
    public static final String FILES = "stubs/server/files";

    private final HttpServer server;
    private final File root;

    private FileHost(int port) throws IOException {
        root = new File(FILES).getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Serves stubs/server/files/ on the given port (0 = any free port). */
    public static FileHost start(int port) throws IOException {
        return new FileHost(port);
    }

    /** For example http://localhost:8080/ (with the trailing slash). */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
        exchange.close();
    }
}
