/*
 * Saves one registered cache map on a worker thread: onStartCommand puts the service in the
 * foreground, then onHandleIntent looks up the map registered under FILENAME, serialises it with
 * write() and replies through AudioCacheLoader.answer. AudioCacheUpdater shares write() and
 * holdForeground(), so both services write the same format under the same notification.
 */
package com.ixlerel.dev17782.app908115;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Writes the map registered under FILENAME (AudioCacheService.findCache) to that index file in
 * app storage and answers SAVED, CANCELLED or ERROR with FILENAME. Started as a foreground service.
 */
public class AudioCacheSaver extends IntentService {

    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /** Writes map to the index file. */
    static void write(Context context, String fileName, AudioCacheMap map) throws IOException {
        // A missing map is reported as an IOException, so callers handle it on the same ERROR path
        // as a failed write.
        if (map == null) {
            throw new FileNotFoundException(fileName);
        }
        // MODE_PRIVATE replaces any earlier file of that name; closing the stream in
        // try-with-resources flushes the buffer, so all bytes are written before the method
        // returns.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE)))) {
            map.write(out);
        }
    }

    /** The foreground notification of the services that write index files. */
    static void holdForeground(Service service) {
        // Both services use the same notification id, so a single notification stands for
        // whichever one is running.
        service.startForeground(R.id.audio_cache_save_notification,
                new NotificationCompat.Builder(service, "audio_cache")
                        .setContentTitle(service.getString(R.string.cache_saving))
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setShowWhen(false)
                        .build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs for every start request before it is queued, so the service is in the foreground
        // while the request waits and while it writes.
        holdForeground(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILENAME");
        // Stays CANCELLED once onDestroy has run; nothing is written then.
        String result = "CANCELLED";
        if (!cancelled) {
            try {
                write(this, fileName, AudioCacheService.findCache(fileName));
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
                result = "ERROR";
            }
        }
        // The reply carries the request's extras, FILENAME included, so receivers can tell which
        // file was saved.
        AudioCacheLoader.answer(this, "com.ixlerel.dev17782.app908115.AudioCacheSaver.broadcast." + result, intent);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
