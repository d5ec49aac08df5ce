/*
 * Static helpers for HTTP downloads. openConnection sets timeouts and headers and rejects
 * non-success codes, and hasContentType checks the media type. downloadToFile streams the body
 * into a file and always disconnects the connection, including on cancel and error. The expected
 * order is to open, optionally check the type, then hand the connection to downloadToFile.
 */
package com.ixlerel.dev17782.app908115;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/** Plain HTTP downloads with content-type checks, progress and cancel. */
public final class HttpDownloader {

    public interface ProgressListener {
        /** Bytes between two onProgress calls. */
        int getChunkSize();

        /** Returns true to stop the download. */
        boolean onProgress(long bytesDownloaded);

        /** The content length, or -1 when unknown. */
        void setTotalBytes(long totalBytes);
    }

    /**
     * The class has only static methods, and the private constructor prevents instances.
     */
    private HttpDownloader() {
    }

    /** Opens a GET connection that has answered with a success code; an HTTP error is thrown as an IOException. */
    public static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent,
                                                   int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        // getResponseCode sends the request and waits for the reply, so connect and read failures
        // surface here as IOExceptions.
        int code = connection.getResponseCode();
        // Any 3xx code that was not followed as a redirect fails here, as do 4xx and 5xx codes.
        if (code >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
        }
        return connection;
    }

    /** True when the response's media type is one of types (given in lower case). */
    public static boolean hasContentType(HttpURLConnection connection, Collection<String> types) {
        String contentType = connection.getContentType();
        // Parameters are dropped before comparing. "Audio/MPEG; charset=x" becomes "audio/mpeg",
        // and a missing header gives false.
        return contentType != null && types.contains(contentType.split(";")[0].trim().toLowerCase(Locale.US));
    }

    /**
     * Writes the response body to file, reporting progress every chunk and at the end. A cancel
     * from the listener, or an error, stops the download and deletes the partial file.
     */
    public static void downloadToFile(HttpURLConnection connection, File file, ProgressListener listener)
            throws IOException {
        // When the server sends no length, -1 reaches the listener.
        listener.setTotalBytes(connection.getContentLengthLong());
        boolean complete = false;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[16 * 1024];
            long count = 0;
            long reported = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                count += read;
                // A report fires once a full chunk has arrived since the last one. With full 16
                // KiB reads and a chunk size of 100000, the first report comes after 7 reads
                // (114688 bytes).
                if (count - reported >= listener.getChunkSize()) {
                    reported = count;
                    if (listener.onProgress(count)) {
                        // Returning here leaves complete false, so the finally block deletes the
                        // partial file.
                        return;
                    }
                }
            }
            // A final report is sent only if bytes arrived after the last one, and a cancel on
            // that report still discards the file. An empty body gives count 0, equal to reported,
            // so it completes without a report.
            complete = reported == count || !listener.onProgress(count);
        } finally {
            // The finally block runs on success, cancel and exceptions alike, so the caller never
            // disconnects and a failed file never stays behind.
            connection.disconnect();
            if (!complete) {
                file.delete();
            }
        }
    }
}
