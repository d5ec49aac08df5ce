/*
 * Downloads one URL to a file for each queued intent, on the IntentService worker thread, and
 * reports through local broadcasts: DOWNLOADING at the start, PROGRESS per chunk, then DOWNLOADED,
 * CANCELLED or ERROR. onHandleIntent reads the extras and calls downloadFile. downloadFile
 * resolves the target file, holds a Wi-Fi lock and streams the body through HttpDownloader with a
 * ProgressReporter. A CANCEL intent is acted on in onStartCommand on the main thread, which sets
 * volatile flags that the worker and the reporter read. The fromUri and timestamp fields let a
 * cancel match the download in progress.
 */
package com.ixlerel.dev17782.app908115;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * URI and timestamp of the download in progress. They are written by the worker and read by
     * onStartCommand when it matches a cancel.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    /**
     * Set from the main thread by a matching cancel or by onDestroy, and read by the worker after
     * downloadFile returns.
     */
    private volatile boolean cancelled;
    /**
     * Replaced for each download. onStartCommand and onDestroy use it to pass a cancel to the
     * running transfer.
     */
    ProgressReporter progressListener;
    /**
     * Created in onCreate, so every broadcast depends on onCreate having run first.
     */
    android.support.v4.content.LocalBroadcastManager broadcastManager;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file if it already exists or was fetched. It returns null after an
     * IOException, which it has already reported as an ERROR broadcast.
     */
    private File downloadFile(String fromUri, String toPath,
                              String requestedContentType, Collection<String> unacceptableContentTypes,
                              boolean overwrite, Intent srcIntent) {
        if (fromUri == null || toPath == null) {
            return null;
        }
        File toFile = new File(toPath);
        // A directory target gets a file name guessed from the URL; for example,
        // ".../a/report.pdf" into dir becomes dir/report.pdf.
        if (toFile.isDirectory()) {
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename != null) {
                toFile = new File(toFile, filename);
            } else {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
        }
        // With overwrite off, an existing file is returned without any network access, and the
        // caller still broadcasts DOWNLOADED for it.
        if (!overwrite && toFile.exists()) {
            return toFile;
        }
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
        try {
            if (wifiLock != null) {
                // Not reference-counted, so the single release in the finally block fully frees
                // the lock.
                wifiLock.setReferenceCounted(false);
                try {
                    // If acquiring is unsupported, the exception is only logged and the download
                    // goes on without the lock.
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }
            String toPathAbsolute = toFile.getAbsolutePath();

            /* Broadcast download started */
            Intent startedEvent = new Intent();
            startedEvent.setAction("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.DOWNLOADING");
            startedEvent.addCategory(Intent.CATEGORY_DEFAULT);
            if (srcIntent != null) {
                startedEvent.putExtras(srcIntent.getExtras());
            }
            startedEvent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", fromUri);
            startedEvent.putExtra("com.ixlerel.dev17782.app908115.extra.TO_PATH", toPathAbsolute);
            broadcastManager.sendBroadcast(startedEvent);

            this.progressListener = new ProgressReporter(fromUri, new Intent(srcIntent));
            if (fromUri == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }
            // Passes the requested Accept type and two timeouts of 30 and 60 seconds. A null
            // connection skips the transfer but still returns toFile.
            HttpURLConnection connection = HttpDownloader.openConnection(fromUri, requestedContentType, null, 30 * 1000, 60 * 1000);
            if (connection != null) {
                // A rejected content type becomes a FileNotFoundException, which is an
                // IOException, so the catch below turns it into an ERROR broadcast.
                if (unacceptableContentTypes != null && HttpDownloader.hasContentType(connection, unacceptableContentTypes)) {
                    connection.disconnect();
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
                HttpDownloader.downloadToFile(connection, toFile, progressListener);
            }
            return toFile;
        } catch (IOException e) {
            e.printStackTrace();
            sendErrorBroadcast(fromUri, e.getMessage(), srcIntent);
        } finally {
            // Runs on every exit path, including early returns and exceptions, so the Wi-Fi lock
            // is not left held.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
        return null;
    }

    private void sendCancelledBroadcast(String fromUri, Intent srcIntent) {
        Intent cancelledEvent = new Intent();
        cancelledEvent.setAction("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.CANCELLED");
        cancelledEvent.addCategory(Intent.CATEGORY_DEFAULT);
        if (srcIntent != null) {
            cancelledEvent.putExtras(srcIntent.getExtras());
        }
        cancelledEvent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(cancelledEvent);
    }

    private void sendErrorBroadcast(String fromUri, String message, Intent srcIntent) {
        Intent errorEvent = new Intent();
        errorEvent.setAction("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.ERROR");
        errorEvent.addCategory(Intent.CATEGORY_DEFAULT);
        if (srcIntent != null) {
            errorEvent.putExtras(srcIntent.getExtras());
        }
        errorEvent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", fromUri);
        errorEvent.putExtra("com.ixlerel.dev17782.app908115.extra.ERROR_MESSAGE", message);
        broadcastManager.sendBroadcast(errorEvent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        if (progressListener != null)
            progressListener.cancelled = true;
        super.onDestroy();
    }

    /**
     * Handles queued intents one at a time on the worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A CANCEL was handled in onStartCommand; it is queued too, but is no download.
        if ("com.ixlerel.dev17782.app908115.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        fromUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.ixlerel.dev17782.app908115.extra.TIMESTAMP", 0);
        String toPath = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.TO_PATH");
        String requestedContentType = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableContentTypes = intent.getStringArrayListExtra("com.ixlerel.dev17782.app908115.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwrite defaults to true when the extra is absent.
        boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev17782.app908115.extra.OVERWRITE", true);

        // A missing source or target is reported as an error before any file or network work
        // starts.
        if (fromUri == null || toPath == null) {
            sendErrorBroadcast(fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }
        File downloadedFile = downloadFile(fromUri, toPath,
                requestedContentType, unacceptableContentTypes,
                overwrite, intent);

        // Cancellation is checked after downloadFile returns and takes precedence over DOWNLOADED,
        // even if the file was completely written.
        if (cancelled) {
            sendCancelledBroadcast(fromUri, intent);
            return;
        }
        if (downloadedFile != null) {
            /* Broadcast downloaded file */
            String toPathAbsolute = downloadedFile.getAbsolutePath();
            Intent downloadedEvent = new Intent();
            downloadedEvent.setAction("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.DOWNLOADED");
            downloadedEvent.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null) {
                downloadedEvent.putExtras(intent.getExtras());
            }
            downloadedEvent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", fromUri);
            downloadedEvent.putExtra("com.ixlerel.dev17782.app908115.extra.TO_PATH", toPathAbsolute);
            broadcastManager.sendBroadcast(downloadedEvent);
        }
    }

    /**
     * Runs on the main thread as each intent arrives, so a cancel can reach a download that is
     * running on the worker.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals("com.ixlerel.dev17782.app908115.FileDownloader.action.CANCEL")) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
                final long timestamp = intent.getLongExtra("com.ixlerel.dev17782.app908115.extra.TIMESTAMP", 0);
                // A zero timestamp on either side always matches; otherwise a cancel stamped 900
                // is ignored for a download stamped 1000, while 1000 or 1200 cancels it.
                final boolean shouldHandle = timestamp == 0 || this.timestamp == 0 || timestamp >= this.timestamp;
                // A null FROM_URI cancels whatever is running, an empty one never matches, and any
                // other value must equal the current URI.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && shouldHandle)) {
                    cancelled = true;
                    if (progressListener != null)
                        progressListener.cancelled = true;
                    stopSelf();
                }
            }
        }
        // The CANCEL intent is still queued here, which is why onHandleIntent skips it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Class that reports download progress
     */
    final class ProgressReporter implements HttpDownloader.ProgressListener {

        private String fromUri;
        private Intent intent;
        /**
         * Written from the main thread and read on the worker, hence volatile.
         */
        volatile boolean cancelled;
        /**
         * Stays 0 until setTotalBytes is called.
         */
        private long totalBytes;

        ProgressReporter(String fromUri, Intent intent) {
            this.fromUri = fromUri;
            this.intent = intent;
        }

        /**
         * For 100 MB the chunk is 5 MB; for 10 MB, 5% is 0.5 MB, so the 2 MB floor applies; an
         * unknown size of 0 also gives 2 MB.
         */
        @Override
        public final int getChunkSize() {
            // use 5% of file size, but no less than 2MB
            return Math.max((int) (0.05 * totalBytes), 2 * 1024 * 1024);
        }

        /**
         * Sends a PROGRESS broadcast only while not cancelled, and returns the cancelled flag to
         * HttpDownloader after each chunk.
         */
        @Override
        public final boolean onProgress(long bytesDownloaded) {
            if (!cancelled) {
                Intent progressEvent = new Intent();
                progressEvent.setAction("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.PROGRESS");
                progressEvent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    progressEvent.putExtras(intent.getExtras());
                }
                progressEvent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", fromUri);
                progressEvent.putExtra("com.ixlerel.dev17782.app908115.extra.PROGRESS_BYTES", bytesDownloaded);
                progressEvent.putExtra("com.ixlerel.dev17782.app908115.extra.TOTAL_BYTES", totalBytes);
                broadcastManager.sendBroadcast(progressEvent);
            }
            return cancelled;
        }

        /**
         * Feeds both the chunk size and the TOTAL_BYTES extra of later progress events.
         */
        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

    }

}
