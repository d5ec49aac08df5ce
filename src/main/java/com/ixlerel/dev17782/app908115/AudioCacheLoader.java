/*
 * Loads a saved cache index on a worker thread. onHandleIntent reads the file named by the
 * FILENAME extra through read(), registers the map with AudioCacheService unless the service is
 * shutting down, and replies through answer(). AudioCacheSaver and AudioCacheUpdater reuse read()
 * and answer(), so all three share one file format and one reply style.
 */
package com.ixlerel.dev17782.app908115;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the cache index file FILENAME from app storage, registers the map under that name
 * (AudioCacheService.registerCache) and answers LOADED, FILE_NOT_FOUND, CANCELLED or ERROR, with
 * the request's extras (FILENAME, MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends IntentService {

    /**
     * Written by onDestroy on the main thread and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    /** The map in the index file, or null when there is no such file. */
    static AudioCacheMap read(Context context, String fileName) throws IOException {
        // getFileStreamPath points into the app's private files directory, where AudioCacheSaver
        // writes with openFileOutput.
        File file = context.getFileStreamPath(fileName);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            return AudioCacheMap.read(in, AudioCacheService.defaultCapacity());
        }
    }

    /** Broadcasts action with the extras of request; the index file services answer this way. */
    static void answer(Context context, String action, Intent request) {
        Intent event = new Intent(action);
        event.addCategory(Intent.CATEGORY_DEFAULT);
        // Copying every request extra lets receivers match the reply to its FILENAME and see flags
        // such as MERGE_AND_DELETE.
        event.putExtras(request);
        LocalBroadcastManager.getInstance(context).sendBroadcast(event);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILENAME");
        String result;
        try {
            AudioCacheMap map = read(this, fileName);
            if (map == null) {
                result = "FILE_NOT_FOUND";
            } else if (cancelled) {
                result = "CANCELLED";
            } else {
                AudioCacheService.registerCache(fileName, map);
                result = "LOADED";
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        answer(this, "com.ixlerel.dev17782.app908115.AudioCacheLoader.broadcast." + result, intent);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
