package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for a SHOUTcast (v1) radio server, which this machine cannot reach. On localhost it serves
 * /stream, an endless MP3 stream (audio/mpeg) that loops stubs/server/radio/placeholder.mp3 at the file's bitrate,
 * and /7.html, the status line from its own state: listeners counted from the open /stream connections, the song
 * from the file's ID3v1 title.
 */
public final class RadioHost {
    /** The port the radio's stations in the app's track arrays name (http://localhost:8766/stream). */
    public static final int PORT = 8766;
    /** The bitrate, in kbit/s, placeholder.mp3 is encoded at. */
    public static final int BITRATE = 32;
    public static final int MAX_LISTENERS = 32;
    private static final File FILE = new File("stubs/server/radio/placeholder.mp3");

    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "RadioHost");
        thread.setDaemon(true);
        return thread;
    });
    private final byte[] audio;
    private final String song;
    private final List<InetAddress> listeners = new ArrayList<>();
    private int peakListeners;
    private volatile boolean stopped;

    /** Starts the host on the given port of localhost; 0 takes any free port. */
    public static RadioHost start(int port) throws IOException {
        return new RadioHost(port);
    }

    private RadioHost(int port) throws IOException {
        byte[] file = Files.readAllBytes(FILE.toPath());
        int end = file.length - 128;
        boolean tagged = end >= 0 && new String(file, end, 3, StandardCharsets.ISO_8859_1).equals("TAG");
        song = tagged ? new String(file, end + 3, 30, StandardCharsets.ISO_8859_1).trim() : FILE.getName();
        audio = tagged ? Arrays.copyOf(file, end) : file;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/7.html", this::status);
        server.createContext("/stream", this::stream);
        server.setExecutor(threads);
        server.start();
    }

    /** The song the status line names. */
    public String song() {
        return song;
    }

    public void stop() {
        stopped = true;
        server.stop(0);
        threads.shutdownNow();
    }

    private void status(HttpExchange exchange) throws IOException {
        String line;
        synchronized (listeners) {
            line = listeners.size() + ",1," + peakListeners + "," + MAX_LISTENERS + ","
                    + new HashSet<>(listeners).size() + "," + BITRATE + "," + song;
        }
        byte[] page = ("<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + line
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }

    private void stream(HttpExchange exchange) throws IOException {
        InetAddress listener = exchange.getRemoteAddress().getAddress();
        synchronized (listeners) {
            listeners.add(listener);
            peakListeners = Math.max(peakListeners, listeners.size());
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
        // The stream goes out chunked (a length of 0 in this server API) under an HTTP 200 status.
        // A real v1 radio server of this kind answers with an ICY 200 OK status line and a raw,
        // unchunked body.
        exchange.sendResponseHeaders(200, 0);
        int chunk = BITRATE * 1000 / 8 / 4;
        try (OutputStream out = exchange.getResponseBody()) {
            // A quarter second of audio every quarter second, from the file's start again at its end
            for (int at = 0; !stopped; ) {
                int n = Math.min(chunk, audio.length - at);
                out.write(audio, at, n);
                out.flush();
                at = (at + n) % audio.length;
                Thread.sleep(250);
            }
        } catch (IOException | InterruptedException e) {
            // the listener went away, or the host stops
        } finally {
            synchronized (listeners) {
                listeners.remove(listener);
            }
            exchange.close();
        }
    }
}
