/*
 * doInBackground fetches and parses one status page, keeping the uri and error code in fields, and
 * onPostExecute reports through the callback. A null result becomes onError followed by
 * onStreamInfo(StreamInfo.none()), so the callback always gets exactly one onStreamInfo.
 */
package com.ixlerel.dev17782.app908115;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a live stream's SHOUTcast status: gets /7.html from the stream's host and port and parses its line
 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE into a StreamInfo.
 */
class StreamTask extends BackgroundTask<String, StreamInfo> {
    /** Error codes of onError besides HTTP status codes; the screens keep the stream of -1 and -3 as bad. */
    static final int NOT_A_STATUS_LINE = -1;
    /**
     * The page could not be fetched or read, including a malformed stream uri or a timeout.
     */
    static final int NO_ANSWER = -2;
    /**
     * A numeric field of the status line did not parse.
     */
    static final int NOT_A_NUMBER = -3;

    private static final int TIMEOUT_MILLIS = 10000;
    /** A status page is short; a server that sends its stream instead is not read further. */
    private static final int MAX_PAGE_CHARS = 8192;
    /**
     * Reluctant and DOTALL: the first body is taken even across line breaks, in either tag case.
     */
    private static final Pattern BODY = Pattern.compile("<body>(.*?)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** Gets the result on the main thread. */
    interface TrackCallback {
        void onStreamInfo(StreamInfo streamInfo);

        /**
         * No status could be read; onStreamInfo(StreamInfo.none()) follows. streamUri is the stream URL whose /7.html
         * it was, so that the screens can skip that stream next time (they compare it with the item's uri).
         */
        void onError(String streamUri, int responseCode);
    }

    private final TrackCallback callback;
    private String uri;
    /**
     * An HTTP status or one of the negative codes; onPostExecute reads it only for a null result.
     */
    private int error;

    StreamTask(TrackCallback callback) {
        this.callback = callback;
    }

    @Override
    protected StreamInfo doInBackground(String... uris) {
        uri = uris[0];
        try {
            URL stream = new URL(uri);
            // Keeps the stream's scheme, host and port and replaces the path, so a stream at path
            // /live on port 8000 is asked for /7.html on port 8000; a missing port stays -1, the
            // scheme default.
            HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(),
                    stream.getPort(), "/7.html").openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // SHOUTcast servers send the stream itself, not the page, to clients that are not browsers
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                // Any status but 200, e.g. 404, becomes the error code itself.
                error = connection.getResponseCode();
                if (error != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                StreamInfo info = parse(read(connection));
                if (info == null) {
                    error = NOT_A_STATUS_LINE;
                }
                return info;
            } finally {
                // Runs on every path, including the early return and a parse exception.
                connection.disconnect();
            }
        } catch (NumberFormatException e) {
            error = NOT_A_NUMBER;
        } catch (IOException e) {
            error = NO_ANSWER;
        }
        return null;
    }

    @Override
    protected void onPostExecute(StreamInfo info) {
        if (info == null) {
            callback.onError(uri, error);
            info = StreamInfo.none();
        }
        callback.onStreamInfo(info);
    }

    private static String read(HttpURLConnection connection) throws IOException {
        StringBuilder page = new StringBuilder();
        try (Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            char[] buffer = new char[1024];
            // The limit is checked before each read, so the page can pass MAX_PAGE_CHARS by up to
            // 1023 chars.
            for (int n; page.length() < MAX_PAGE_CHARS && (n = in.read(buffer)) != -1; ) {
                page.append(buffer, 0, n);
            }
        }
        return page.toString();
    }

    /**
     * The status in a /7.html page, or null when its body is not a status line. A number field that is not a
     * number throws NumberFormatException. The song title is the rest of the line and may hold commas.
     */
    static StreamInfo parse(String page) {
        Matcher body = BODY.matcher(page);
        if (!body.find()) {
            return null;
        }
        // Limit 7 keeps commas in the title: 5,1,9,100,3,128,A, B gives title "A, B"; fewer than
        // six commas gives null.
        String[] fields = body.group(1).split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        int[] numbers = new int[6];
        for (int i = 0; i < 6; i++) {
            // trim allows spaces around numbers; an empty field still throws
            // NumberFormatException.
            numbers[i] = Integer.parseInt(fields[i].trim());
        }
        return new StreamInfo(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5], fields[6]);
    }
}
