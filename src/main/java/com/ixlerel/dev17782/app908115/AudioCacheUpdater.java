/*
 * Marks one downloaded URI as kept in a named index file on a worker thread, whether or not that
 * file is loaded. onHandleIntent takes the map registered under the name, else reads the file,
 * else starts an empty map; it then records PATH, the kept flag and DOWNLOADED for KEY, writes the
 * file back with AudioCacheSaver.write and replies through AudioCacheLoader.answer.
 */
package com.ixlerel.dev17782.app908115;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;

/**
 * SET_DOWNLOADED: records a finished download (KEY = URI, PATH = file) in the cache index file
 * AUDIO_CACHE_FILENAME, which is not the service's current one, and saves that file. Answers
 * SAVED, CANCELLED or ERROR with the request's extras. Started as a foreground service.
 */
public class AudioCacheUpdater extends IntentService {

    private volatile boolean cancelled;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AudioCacheSaver.holdForeground(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.KEY");
        String result = "CANCELLED";
        if (!cancelled) {
            try {
                AudioCacheMap map = AudioCacheService.findCache(fileName);
                // A registered map is changed in place, so the map held in memory and the file
                // written agree; reading the file is only the fallback.
                if (map == null) {
                    map = AudioCacheLoader.read(this, fileName);
                }
                if (map == null) {
                    map = new AudioCacheMap(AudioCacheService.defaultCapacity(), null);
                }
                // The path is stored first, so the entry already has its file when the kept flag
                // and the status reach listeners.
                map.setPath(key, intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.PATH"));
                map.setCached(key, true);
                map.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);
                AudioCacheSaver.write(this, fileName, map);
                result = "SAVED";
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
                result = "ERROR";
            }
        }
        AudioCacheLoader.answer(this, "com.ixlerel.dev17782.app908115.AudioCacheUpdater.broadcast." + result, intent);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
