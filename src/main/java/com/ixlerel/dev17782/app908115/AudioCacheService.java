/*
 * Runs an Android service that keeps one in-memory audio cache map, tied by name to a cache file,
 * and drives four helper services around it. AudioCacheLoader reads a cache file, AudioCacheSaver
 * writes one, FileDownloader fetches audio into the cache directory, and AudioCacheUpdater records
 * a finished download in a cache file other than the active one. Each helper reports back through
 * local broadcasts, and nested receivers turn these into map updates and the service's own
 * AudioCache broadcasts. Shared state is a static name-to-map registry, change and save timestamps
 * for dirty tracking, a set of pending download URIs, and a counter that holds the service in the
 * foreground until its started downloads are released.
 */
package com.ixlerel.dev17782.app908115;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Also implements CacheSnapshot, so clients bound through onBind can query sizes and statuses of
 * the active map directly. Every query falls back to an empty answer once onDestroy has nulled the
 * map.
 */
public class AudioCacheService
        extends Service
        implements CacheSnapshot {

    /**
     * Name of the cache file the active map belongs to, passed with every download so results can
     * be matched back. The empty string means no file is selected yet, which setCurrent treats as
     * the case for merging the unnamed map into the first selected one.
     */
    private String currentFileName = "";
    /**
     * Name of the file an AudioCacheLoader run was started for. startLoader skips a second start
     * for the same name while it is set, and the loader receiver resets it to empty on load,
     * cancel or failure.
     */
    private String loadingFileName;
    /**
     * Same guard for AudioCacheSaver runs, cleared by the saver receiver on saved, cancelled or
     * error.
     */
    private String savingFileName;
    /**
     * Wall-clock millis of the last status change or merge; hasPendingChanges compares it against
     * lastSaveTime. Example: a change at 1000 and a save confirmed at 1500 give no pending
     * changes, and a further change at 1600 makes the map dirty again.
     */
    private long lastChangeTime;
    /**
     * Set only when the saver confirms a save for the name held in savingFileName.
     */
    private long lastSaveTime;
    /**
     * Cache name to load once the current save run ends. The saver receiver starts a loader for it
     * on saved, cancelled or error, and startLoader clears it when it is the name being loaded.
     */
    private String nextFileName = "";

    /**
     * Built lazily by getNotificationBuilder and reused, so the download start and the progress
     * updates share one notification.
     */
    private NotificationCompat.Builder notificationBuilder;

    private NotificationManager notificationManager;

    /**
     * URIs with a download in flight. The set is created on the first add and set back to null
     * whenever its last entry is removed, so null and empty mean the same to isPending.
     */
    private Set<String> pendingDownloads;
    /**
     * Number of startForeground calls made for downloads that have not yet been released by a
     * finish, cancel or error. When it falls to zero or below it is clamped to zero, the map is
     * saved if dirty, and the service leaves the foreground.
     */
    private int foregroundCount;

    /**
     * Static registry from cache file name to map, shared by every instance in the process and
     * created on first registration. ConcurrentHashMap rejects null keys and values, so
     * registerCache removes the entry when given a null map, and both accessors skip null or empty
     * names.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Optional extra observer of status changes; the snapshot listener forwards to it after
     * broadcasting.
     */
    private CacheSnapshot.Listener listener;

    /**
     * Receiver for downloader results, created and registered in onCreate, then unregistered and
     * nulled in onDestroy.
     */
    private FileDownloaderReceiver downloaderReceiver;

    /**
     * Receiver for saver results, with the same lifecycle as the downloader receiver.
     */
    private AudioCacheSaverReceiver saverReceiver;

    /**
     * Capacity given to every AudioCacheMap this service creates.
     */
    static int defaultCapacity() {
        return 1024;
    }

    /**
     * In-process broadcast channel used in both directions: helper results arrive on it and the
     * service's own events go out on it. It is assigned in onCreate, so the broadcast helpers must
     * not run before that.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * Counts each call so the receivers leave the foreground only when the last download ends. The
     * notification id is the same one the progress handler posts to, so progress updates replace
     * this notification.
     */
    private void startForegroundWith(Notification notification) {
        foregroundCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Saves the active map only if it has changes. With a live instance the check runs directly.
     * Otherwise a SAVE_CACHE start command is sent without a file name, so onStartCommand falls
     * back to that instance's current name, and the ONLY_IF_CHANGED flag makes it skip the save
     * when nothing changed.
     */
    static void requestSave(Context refContext, AudioCacheService service) {

        if (service != null) {
            service.saveIfChanged();
        } else {
            final Intent intent = new Intent(
                    "com.ixlerel.dev17782.app908115.AudioCache.action.SAVE_CACHE",
                    null,
                    refContext.getApplicationContext(),
                    AudioCacheService.class);
            intent.putExtra("com.ixlerel.dev17782.app908115.extra.ONLY_IF_CHANGED", true);
            refContext.startService(intent);
        }
    }

    /**
     * Returns the registered map for a name, or null for a null or empty name, an empty registry
     * or an unknown name.
     */
    public static AudioCacheMap findCache(String cacheKey) {
        AudioCacheMap result = null;
        if (cacheKey != null && cacheKey.length() > 0) {
            if (cacheMaps != null) {
                result = cacheMaps.get(cacheKey);
            }
        }
        return result;
    }

    /**
     * Registers a map under a name, or removes the name when the map is null; null or empty names
     * are ignored. Registering replaces any map already stored under that name.
     */
    public static void registerCache(String cacheKey, AudioCacheMap cacheMap) {
        if (cacheKey != null && cacheKey.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cacheMaps != null) {
                if (cacheMap != null) {
                    cacheMaps.put(cacheKey, cacheMap);
                } else {
                    cacheMaps.remove(cacheKey);
                }
            }
        }
    }

    /**
     * Records in the private AudioCacheService preferences that a named cache file should not be
     * preloaded again; preload reads the same notfound_ key. apply updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    private static void markNotFound(Context refContext, String fileName) {
        if (fileName != null && fileName.length() > 0) {
            SharedPreferences sharedPreferences = refContext.getSharedPreferences(
                    "AudioCacheService",
                    Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putBoolean(
                            "notfound_" + fileName,
                            true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Makes the map registered under fileName the active one. When such a map exists it is rewired
     * to this service's callback and listener, and with merge set the outgoing map is first merged
     * into it unless they are the same object. When none exists, a fresh empty map is registered
     * under the name and a loader is started to fill it from disk; the outgoing map is not merged
     * in that case.
     */
    private void selectCache(String fileName, boolean merge) {
        AudioCacheMap found = findCache(fileName);
        if (found != null) {
            found.callback = fileCallback;
            found.listener = snapshotListener;

            if (merge && (cache != null) && (found != cache)) {
                found.merge(cache);
            }
            cache = found;
        } else {
            cache = new AudioCacheMap(defaultCapacity(), fileCallback);
            cache.listener = snapshotListener;

            registerCache(fileName, cache);

            startLoader(fileName);
        }

        currentFileName = fileName;
    }

    /**
     * AudioCacheMap reports file deletions here. A success becomes a DELETED broadcast, and a
     * failure becomes an ERROR broadcast carrying the localized message with the path.
     */
    private AudioCacheMap.Callback fileCallback = new AudioCacheMap.Callback() {
        @Override
        public void onFileDeleted(String fromUri, String toPath, boolean success) {
            if (success) {
                broadcastDeleted(fromUri, toPath);
            } else {
                broadcastError(fromUri, getString(R.string.unable_to_delete_file, toPath));
            }
        }
    };

    /**
     * Starts as an unnamed empty map, so queries and downloads work before any cache file is
     * selected; onCreate attaches the snapshot listener to it.
     */
    private AudioCacheMap cache = new AudioCacheMap(defaultCapacity(), fileCallback);

    /**
     * Starts a save of the active map under currentFileName only when a change is newer than the
     * last confirmed save; startSaver itself ignores an empty name.
     */
    private void saveIfChanged() {
        if (hasPendingChanges()) {
            startSaver(currentFileName, cache);
        }
    }

    /**
     * Every status change marks the map dirty, is broadcast as STATUS_CHANGE with the status name
     * and URI, and is then passed to the optional listener.
     */
    private CacheSnapshot.Listener snapshotListener = new CacheSnapshot.Listener() {
        @Override
        public void onStatusChanged(String fromUri, CacheItem.CacheStatus status) {
            lastChangeTime = System.currentTimeMillis();

            Intent intent = new Intent();
            intent.setAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.ixlerel.dev17782.app908115.extra.STATUS", status.name());
            intent.putExtra("com.ixlerel.dev17782.app908115.extra.FILE", fromUri);
            broadcastManager.sendBroadcast(intent);

            if (listener != null) {
                listener.onStatusChanged(fromUri, status);
            }
        }
    };

    /**
     * ArraySet ignores duplicates, so adding a URI twice keeps a single entry.
     */
    private void addPending(String fromUri) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(fromUri);
    }

    /**
     * Both timestamps start at zero, so a fresh instance has no pending changes until its first
     * status change.
     */
    private boolean hasPendingChanges() {
        return (lastChangeTime > lastSaveTime);
    }

    /**
     * Tells clients that a download request was satisfied by an existing file, using the same
     * FROM_URI and TO_PATH extras a DOWNLOADED broadcast carries.
     */
    private void notifyAlreadyInCache(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev17782.app908115.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The channel id matches the one onCreate creates on Android O and later. Only-alert-once and
     * ongoing keep repeated progress updates quiet and undismissable. The builder is kept and
     * mutated, so each caller sets its own content text before building.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(
                    getApplicationContext(),
                    "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * These mutators forward to the active map and do nothing once onDestroy has set it to null.
     */
    public final void setSize(String fromUri, int newSize) {
        if (cache != null) {
            cache.setSize(fromUri, newSize);
        }
    }

    public final void setSize(String fromUri, int newSize, CacheItem.CacheStatus status) {
        if (cache != null) {
            cache.setSize(fromUri, newSize, status);
        }
    }

    public final void setStatus(String fromUri, CacheItem.CacheStatus status) {
        if (cache != null) {
            cache.setStatus(fromUri, status);
        }
    }

    /**
     * Keep maps onto the map's cached flag, which is the same flag download and delete check.
     */
    public final void setKeep(String fromUri, boolean keep) {
        if (cache != null) {
            cache.setCached(fromUri, keep);
        }
    }

    /**
     * Shortcut that never overwrites and passes no autoplay intent.
     */
    public final boolean download(String fromUri, boolean autoplay) {
        return download(fromUri, false, autoplay, null);
    }

    /**
     * Returns true when the URI is already pending, when it is cached with its file still present,
     * or once the download is queued. Returns false for a null or empty URI, a missing map, or
     * unwritable storage. The foreground start and counter bump happen only once the download is
     * started, since only its outcome releases them.
     */
    public final boolean download(String fromUri,
                            boolean overwrite,
                            boolean autoplay,
                            PendingIntent autoplayPendingIntent) {
        // A URI already in flight is reported as accepted without starting a second download or
        // raising the foreground count.
        if (isPending(fromUri)) {
            return true;
        }

        if (cache != null && fromUri != null && fromUri.length() > 0) {

            // An entry flagged as cached counts only if its file is still on disk; otherwise the
            // code falls through and downloads it again into the same map entry.
            if (!overwrite && cache.isCached(fromUri)) {
                String toPath = cache.getFilePath(fromUri);
                File toFile = new File(toPath);
                if (toFile.exists()) {
                    cache.setStatus(fromUri, CacheItem.CacheStatus.READY);

                    notifyAlreadyInCache(fromUri, toPath);
                    return true;
                }
            }

            // Checked after the cache hit, so an already downloaded file can still be served when
            // storage is not writable.
            if (!StorageUtils.isWritable()) {
                return false;
            }

            // Marks the entry queued before the downloader starts, which fires a status change and
            // makes the map dirty.
            cache.setStatus(fromUri, CacheItem.CacheStatus.QUEUED);

            // Creates the cache directory and any missing parents before the target path is
            // chosen.
            File cacheDir = new File(cache.getDirectory());
            cacheDir.mkdirs();

            // The new path is stored in the map and then read back for the TO_PATH extra, so the
            // downloader writes to the path the map records.
            String toPath = cache.createFilePath(fromUri);
            cache.setPath(fromUri, toPath);

            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", fromUri);
            intent.putExtra("com.ixlerel.dev17782.app908115.extra.TO_PATH", cache.getFilePath(fromUri));
            intent.putExtra("com.ixlerel.dev17782.app908115.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", autoplay);
            // The current cache name travels with the download and comes back on each downloader
            // broadcast; the receiver compares it with currentFileName to decide whether the
            // result belongs to the active map.
            intent.putExtra("com.ixlerel.dev17782.app908115.extra.AUDIO_CACHE_FILENAME", currentFileName);
            intent.putExtra("com.ixlerel.dev17782.app908115.extra.TIMESTAMP", System.currentTimeMillis());
            if (autoplayPendingIntent != null) {
                intent.putExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY_INTENT", autoplayPendingIntent);
            }
            intent.putExtra("com.ixlerel.dev17782.app908115.extra.OVERWRITE", overwrite);
            ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
            unacceptableMimeTypes.add("text/html");
            intent.putStringArrayListExtra("com.ixlerel.dev17782.app908115.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
            // Each start here is balanced by one decrement in a receiver when this URI finishes,
            // is cancelled or fails while still pending.
            startForegroundWith(getNotificationBuilder().setContentText("").build());
            startService(intent);

            // Recorded only after the launch, so isPending guards later calls for the same URI.
            addPending(fromUri);

            return true;
        }

        return false;
    }

    /**
     * Asks FileDownloader to cancel only entries that are still queued or downloading; other
     * states are ignored. The map status changes later, when the downloader broadcasts CANCELLED.
     */
    public final void cancel(String fromUri) {
        if (cache != null && fromUri != null && fromUri.length() > 0) {
            CacheItem.CacheStatus existingStatus = cache.getStatus(fromUri);

            if (existingStatus == CacheItem.CacheStatus.QUEUED
                    || existingStatus == CacheItem.CacheStatus.DOWNLOADING) {

                Intent intent = new Intent(
                        "com.ixlerel.dev17782.app908115.FileDownloader.action.CANCEL",
                        null,
                        getApplicationContext(),
                        FileDownloader.class);
                intent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", fromUri);
                intent.putExtra("com.ixlerel.dev17782.app908115.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.ixlerel.dev17782.app908115.extra.AUDIO_CACHE_FILENAME", currentFileName);
                startService(intent);
            }
        }
    }

    /**
     * Returns true for any cached entry, even though the file is removed on a background task; the
     * outcome arrives as a DELETED or ERROR broadcast. Returns false for a null or empty URI,
     * unwritable storage, or an entry that is not cached.
     */
    public final boolean delete(final String fromUri) {
        if (cache != null && fromUri != null && fromUri.length() > 0) {

            if (!StorageUtils.isWritable()) {
                return false;
            }

            // If it's in cache as downloaded, delete local copy
            if (cache.isCached(fromUri)) {
                final String filePath = cache.getFilePath(fromUri);
                if (filePath != null && filePath.length() > 0) {
                    final File localFile = new File(filePath);
                    if (localFile.exists()) {
                        // Flags are reset only after the file is gone, so a failed delete leaves
                        // the entry marked cached.
                        new FileDeleteTask(new FileDeleteTask.Callback() {
                            @Override
                            public void onDeleted(boolean success) {
                                if (success) {
                                    cache.setCached(fromUri, false);
                                    cache.setStatus(fromUri, CacheItem.CacheStatus.READY);

                                    broadcastDeleted(fromUri, filePath);
                                } else {
                                    broadcastError(fromUri, getString(R.string.unable_to_delete_file, filePath));
                                }
                            }
                        }).execute(filePath);
                    } else {
                        // The file is already missing, so the flags are reset directly and no
                        // broadcast is sent.
                        cache.setCached(fromUri, false);
                        cache.setStatus(fromUri, CacheItem.CacheStatus.READY);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Path queries return an empty string, and the boolean queries return false, once the map is
     * gone.
     */
    public final String getDownloadPath(String fromUri) {
        if (cache != null) {
            return cache.getDownloadPath(fromUri);
        }
        return "";
    }

    public final String getFilePath(String fileName) {
        if (cache != null) {
            return cache.getFilePath(fileName);
        }
        return "";
    }

    public final boolean isCached(String fromUri) {
        if (cache != null) {
            return cache.isCached(fromUri);
        }
        return false;
    }

    public final boolean contains(String fromUri) {
        if (cache != null) {
            return cache.contains(fromUri);
        }
        return false;
    }

    /**
     * Falls back to CacheItem.empty() rather than null when the map is gone.
     */
    public final CacheItem getItem(String fromUri) {
        if (cache != null) {
            return cache.getItem(fromUri);
        }
        return CacheItem.empty();
    }

    /**
     * Minus one here and NONE below are the answers when there is no map.
     */
    @Override
    public final int getSize(String fromUri) {
        if (cache != null) {
            return cache.getSize(fromUri);
        }
        return -1;
    }

    @Override
    public final CacheItem.CacheStatus getStatus(String fromUri) {
        if (cache != null) {
            return cache.getStatus(fromUri);
        }
        return CacheItem.CacheStatus.NONE;
    }

    public final String getCacheDirectory() {
        if (cache != null) {
            return cache.getDirectory();
        }
        return "";
    }

    /**
     * Starts a background load of another cache file; its entries are merged into the active map
     * and its file is then deleted, as handled in the MERGE_AND_DELETE branch of the loader
     * receiver. Skipped for the current name and for names marked not found in preferences.
     * fileName must be non-null. This path does not set loadingFileName, so it is not blocked by a
     * regular load and does not block one.
     */
    public final void preload(String fileName) {
        if (fileName.length() > 0) {

            boolean notFound = false;

            if (fileName.length() > 0) {
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "AudioCacheService",
                        Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    notFound = sharedPreferences.getBoolean(
                            "notfound_" + fileName,
                            false);
                }
            }
            if (!notFound) {
                if (!fileName.equals(currentFileName)) {

                    // Load audio cache file
                    Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.FILENAME", fileName);
                    intent.putExtra("com.ixlerel.dev17782.app908115.extra.MERGE_AND_DELETE", true);
                    startService(intent);
                }
            }
        }
    }

    /**
     * Switches the active map to fileName, which must be non-null. Example: from the initial empty
     * name, setCurrent of a merges the unnamed map into the one for a, so entries queued before
     * selection are kept. A later setCurrent of b registers and saves the map under a, then
     * selects b without merging. Selecting the current name does nothing.
     */
    public final void setCurrent(String fileName) {
        if (fileName.length() > 0) {

            String prevFileName = currentFileName;
            if (cache != null) {
                if (! fileName.equals(currentFileName)) {

                    // Save previous cache
                    if (prevFileName != null && prevFileName.length() > 0) {
                        registerCache(prevFileName, cache);
                        saveCache(prevFileName);
                    } else {
                        selectCache(fileName, true);
                        return;
                    }

                    // Select new cache
                    selectCache(fileName, false);
                }
            } else {

                // Select new cache
                selectCache(fileName, false);
            }
        }
    }

    /**
     * Starts AudioCacheLoader for a name unless a load for that same name is already running; a
     * different name replaces the guard. Clearing nextFileName here stops the saver receiver from
     * loading the same name again.
     */
    final void startLoader(String fileName) {
        if (fileName != null && fileName.length() > 0) {

            if (!fileName.equals(loadingFileName)) {

                // Load audio cache file
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.ixlerel.dev17782.app908115.extra.FILENAME", fileName);
                loadingFileName = fileName;
                startService(intent);

                if (fileName.equals(nextFileName)) {
                    nextFileName = "";
                }
            }
        }
    }

    /**
     * Registers the map before starting the saver, so the map is reachable through findCache under
     * that name. A second save for the name already being saved is dropped. startForegroundService
     * is used, which on Android O and later requires the saver to call startForeground soon after
     * it starts.
     */
    private void startSaver(String fileName, AudioCacheMap cache) {
        if (fileName != null && fileName.length() > 0 && cache != null) {

            if (!fileName.equals(savingFileName)) {

                // Save audio cache file
                Intent intent = new Intent(this, AudioCacheSaver.class);
                registerCache(fileName, cache);
                intent.putExtra("com.ixlerel.dev17782.app908115.extra.FILENAME", fileName);
                savingFileName = fileName;

                ContextCompat.startForegroundService(this, intent);
            }
        }
    }

    /**
     * A null URI or a null set means not pending.
     */
    final boolean isPending(String fromUri) {
        return (pendingDownloads != null
                && fromUri != null
                && pendingDownloads.contains(fromUri));
    }

    /**
     * Saves the active map under the given name; used when leaving a named cache.
     */
    private void saveCache(String fileName) {
        startSaver(fileName, cache);
    }

    /**
     * Binders wrap this instance so bound clients can call its public methods.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    /**
     * Registers each of the four receivers once, guarded by a null check. Registering the saver
     * and loader receivers also resets their in-flight guards to empty.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. This low-importance channel is hidden
        // on the lock screen and uses no badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Replaces a missing map or the shared EMPTY_MAP with a fresh one, so the listener set
        // next is not attached to that shared instance.
        if (cache == null || cache == AudioCacheMap.EMPTY_MAP) {
            cache = new AudioCacheMap(defaultCapacity(), fileCallback);
        }

        cache.listener = snapshotListener;

        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17782.app908115.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev17782.app908115.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev17782.app908115.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17782.app908115.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.ixlerel.dev17782.app908115.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.ixlerel.dev17782.app908115.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev17782.app908115.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFileName = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17782.app908115.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev17782.app908115.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev17782.app908115.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    /**
     * Dispatches start commands by action. LOAD_CACHE and SAVE_CACHE fall back to currentFileName
     * when no name is given, and SAVE_CACHE with ONLY_IF_CHANGED set saves only when the map is
     * dirty. START and SET_ITEM do nothing beyond keeping the service started. The intent and its
     * action must be non-null.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();

        if (action.equals("com.ixlerel.dev17782.app908115.AudioCache.action.START")) {

        } else if (action.equals("com.ixlerel.dev17782.app908115.AudioCache.action.LOAD_CACHE")) {

            String fileName = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILENAME");
            if ((fileName == null || fileName.length() == 0)
                    && currentFileName != null
                    && currentFileName.length() > 0) {
                fileName = currentFileName;
            }
            startLoader(fileName);

        } else if (action.equals("com.ixlerel.dev17782.app908115.AudioCache.action.SAVE_CACHE")) {

            String fileName = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILENAME");
            if ((fileName == null || fileName.length() == 0)
                    && currentFileName != null
                    && currentFileName.length() > 0) {
                fileName = currentFileName;
            }
            if (!intent.getBooleanExtra("com.ixlerel.dev17782.app908115.extra.ONLY_IF_CHANGED", false) || hasPendingChanges()) {
                saveCache(fileName);
            }

        } else if (action.equals("com.ixlerel.dev17782.app908115.AudioCache.action.DOWNLOAD")) {

            String fromUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
            download(
                    fromUri,
                    intent.getBooleanExtra("com.ixlerel.dev17782.app908115.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", false),
                    intent.getParcelableExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY_INTENT"));

        } else if (action.equals("com.ixlerel.dev17782.app908115.AudioCache.action.DELETE")) {

            String fromUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
            delete(fromUri);

        } else if (action.equals("com.ixlerel.dev17782.app908115.AudioCache.action.SET_ITEM")) {

        }

        // With START_NOT_STICKY, if the process is killed the system does not recreate the service
        // just to redeliver a null intent.
        return START_NOT_STICKY;
    }

    /**
     * Returning true makes the system call onRebind when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Unregisters the receivers first and then starts a final save if dirty; because the saver
     * receiver is already gone, this instance will not see that save's result. The map is detached
     * from this service's callback and listener because it can stay in the static registry after
     * the service is destroyed.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveIfChanged();

        if (cache != null) {
            cache.listener = null;
            cache.callback = null;
        }
        cache = null;

        super.onDestroy();
    }

    /**
     * Sent on DOWNLOADED and when the updater confirms a non-current download, carrying the source
     * URI and the local path.
     */
    final void broadcastDownloaded(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev17782.app908115.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev17782.app908115.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Per-URI error with a message. The no-argument form below sends an empty FILE and no message,
     * for failures not tied to one URI.
     */
    final void broadcastError(String fromUri, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev17782.app908115.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.ixlerel.dev17782.app908115.extra.FILE", fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev17782.app908115.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent when a cache file has been loaded, or merged in by a preload.
     */
    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev17782.app908115.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent when a load or save run was cancelled.
     */
    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev17782.app908115.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
    }


    /**
     * Handles AudioCacheLoader results. Results carrying MERGE_AND_DELETE come from preload and
     * never touch loadingFileName. The rest are accepted only for the name in loadingFileName or,
     * for LOADED, for the current name.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev17782.app908115.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILENAME");
                if (fileName != null && fileName.length() > 0) {

                    // Preload result: acted on only for a name other than the current one, and
                    // only if a map is registered under that name.
                    if (intent.getBooleanExtra("com.ixlerel.dev17782.app908115.extra.MERGE_AND_DELETE", false)) {
                        boolean deletedCache = false;

                        if (fileName != null && fileName.length() > 0) {
                            if (!fileName.equals(currentFileName)) {

                                AudioCacheMap newCache = findCache(fileName);
                                if (newCache != null) {
                                    if (newCache != null) {
                                        newCache.callback = fileCallback;
                                        newCache.listener = snapshotListener;
                                        // The current map's entries are merged into the loaded
                                        // map, which then becomes the active map and is registered
                                        // under the current name, so the loaded entries are saved
                                        // into the current file.
                                        if ((newCache != cache) && (cache != null)) {
                                            newCache.merge(cache);
                                        }
                                        cache = newCache;

                                        registerCache(currentFileName, cache);
                                    }

                                    // Delete file
                                    File diskFile = getFileStreamPath(fileName);
                                    final String filePath = diskFile.getAbsolutePath();
                                    if (diskFile.exists()) {
                                        new FileDeleteTask(new FileDeleteTask.Callback() {
                                            @Override
                                            public void onDeleted(boolean success) {}
                                        }).execute(filePath);
                                    }

                                    // Don't keep track of it
                                    markNotFound(AudioCacheService.this, fileName);
                                    if (fileName != null && fileName.length() > 0) {
                                        if (cacheMaps != null) {
                                            cacheMaps.remove(fileName);
                                        }
                                    }
                                    deletedCache = true;
                                }
                            }
                        }

                        // Marks the map dirty so the merged entries are written by the next save,
                        // then reports the load.
                        if (deletedCache) {
                            lastChangeTime = System.currentTimeMillis();

                            broadcastLoaded(fileName);
                        }

                    } else {
                        // A regular load is accepted only if its name is still current; a result
                        // for a name the service has already moved away from is ignored.
                        if (fileName.equals(currentFileName)) {

                            // Merge mode folds the map used while loading into the map now
                            // registered under the name, unless they are the same object.
                            selectCache(fileName, true);

                            if (fileName.equals(nextFileName)) {
                                nextFileName = "";
                            }

                            // Marks the map dirty because entries merged in may be missing from
                            // the file on disk.
                            lastChangeTime = System.currentTimeMillis();

                            // We finished loading cache
                            broadcastLoaded(fileName);

                            loadingFileName = "";
                        }
                    }
                }
            } else if ("com.ixlerel.dev17782.app908115.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILENAME");
                // Cancel, not-found and error results are acted on only when they match the load
                // in progress.
                if (fileName != null && fileName.equals(loadingFileName)) {

                    broadcastCancelled(fileName);

                    loadingFileName = "";
                }
            } else if ("com.ixlerel.dev17782.app908115.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILENAME");
                // For a preload, a missing file is remembered in preferences so later preloads
                // skip it.
                if(intent.getBooleanExtra("com.ixlerel.dev17782.app908115.extra.MERGE_AND_DELETE", false)) {
                    markNotFound(AudioCacheService.this, fileName);
                    return;
                }
                if (fileName != null && fileName.equals(loadingFileName)) {

                    broadcastError();

                    loadingFileName = "";
                }
            } else if ("com.ixlerel.dev17782.app908115.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILENAME");
                // Preload errors are dropped silently and leave no mark, so a later preload tries
                // that file again.
                if(intent.getBooleanExtra("com.ixlerel.dev17782.app908115.extra.MERGE_AND_DELETE", false)) {
                    return;
                }
                if (fileName != null && fileName.equals(loadingFileName)) {

                    broadcastError();

                    loadingFileName = "";
                }
            }
        }
    }
    /**
     * Receiver field for loader results, set in onCreate and cleared in onDestroy.
     */
    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Handles AudioCacheSaver results for the name in savingFileName; results for other names are
     * ignored. Each accepted outcome clears the guard and starts a loader for nextFileName if one
     * is waiting.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev17782.app908115.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {

                    // Only a confirmed save moves lastSaveTime, so cancelled or failed saves leave
                    // the map dirty.
                    lastSaveTime = System.currentTimeMillis();

                    Intent i = new Intent();
                    i.setAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.SAVED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("com.ixlerel.dev17782.app908115.extra.FILENAME", fileName);
                    broadcastManager.sendBroadcast(i);

                    savingFileName = "";

                    if (nextFileName != null && nextFileName.length() > 0) {
                        startLoader(nextFileName);
                        nextFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev17782.app908115.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {

                    broadcastCancelled(fileName);

                    savingFileName = "";

                    if (nextFileName != null && nextFileName.length() > 0) {
                        startLoader(nextFileName);
                        nextFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev17782.app908115.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {

                    broadcastError();

                    savingFileName = "";

                    if (nextFileName != null && nextFileName.length() > 0) {
                        startLoader(nextFileName);
                        nextFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles FileDownloader broadcasts. A result applies to the active map when it was started
     * under the current cache name, or when the active map already holds its URI. Finish, cancel
     * and error each drop the URI from the pending set and, if it was pending or current, release
     * one unit of the foreground count. Example: two downloads raise the count to 2. The first
     * finish leaves 1 and the service stays in the foreground; the second reaches 0, saves if
     * dirty, and stops the foreground, removing the notification.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            String fileName = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.AUDIO_CACHE_FILENAME");
            boolean isCurrentFile = false;
            if (fileName != null && fileName.equals(currentFileName)) {
                isCurrentFile = true;
            }

            if ("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.DOWNLOADING".equals(action)) {

                String fromUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
                // DOWNLOADING marks the entry downloading and the URI pending, then relays the
                // event as the service's own DOWNLOADING broadcast.
                if (fromUri != null && fromUri.length() > 0
                        && (isCurrentFile || cache.contains(fromUri))) {

                    String toPath = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.TO_PATH");
                    cache.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADING);

                    addPending(fromUri);

                    Intent i = new Intent();
                    i.setAction("com.ixlerel.dev17782.app908115.AudioCache.broadcast.DOWNLOADING");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI", fromUri);
                    i.putExtra("com.ixlerel.dev17782.app908115.extra.TO_PATH", toPath);
                    broadcastManager.sendBroadcast(i);
                }
            }
            if ("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isCurrentFile || cache.contains(fromUri)) {

                        String toPath = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.TO_PATH");
                        cache.setCached(fromUri, true);
                        cache.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);

                        // Autoplay fires only after the entry is marked cached and downloaded; a
                        // cancelled PendingIntent just skips playback.
                        if (intent.getBooleanExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", false)) {
                            PendingIntent pi = intent.getParcelableExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY_INTENT");
                            if (pi != null) {
                                try {
                                    pi.send();
                                } catch (PendingIntent.CanceledException ignored) {
                                }
                            }
                        }

                        // Computed before the URI is removed below, because isPending reads the
                        // same set.
                        boolean manageForegroundService = (isCurrentFile || isPending(fromUri));

                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(fromUri, toPath);

                        if (manageForegroundService) {

                            // Release execution if no more pending downloads
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }

                    // A result started under a different cache name is also handed to
                    // AudioCacheUpdater, with the downloader's extras copied over and the name,
                    // key and path set, so that the other cache file records the download. Both
                    // this branch and the one above run when the active map also holds the URI.
                    if (!isCurrentFile) {
                        String toPath = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.TO_PATH");
                        if (fileName != null && ! fileName.isEmpty()
                                && fromUri != null && ! fromUri.isEmpty()
                                && toPath != null && ! toPath.isEmpty()) {

                            Intent i = new Intent(
                                    "com.ixlerel.dev17782.app908115.AudioCacheUpdater.action.SET_DOWNLOADED",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheUpdater.class);
                            if (intent != null) {
                                i.putExtras(intent.getExtras());
                            }
                            i.putExtra("com.ixlerel.dev17782.app908115.extra.AUDIO_CACHE_FILENAME", fileName);
                            i.putExtra("com.ixlerel.dev17782.app908115.extra.KEY", fromUri);
                            i.putExtra("com.ixlerel.dev17782.app908115.extra.PATH", toPath);

                            // Started as a foreground service, so on Android O and later the
                            // updater must enter the foreground promptly.
                            ContextCompat.startForegroundService(
                                    AudioCacheService.this, i);
                        }
                    }
                }
            } else if ("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.PROGRESS".equals(action)) {

                String fromUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0
                        && (isCurrentFile || cache.contains(fromUri))) {

                    long progressBytes = intent.getLongExtra("com.ixlerel.dev17782.app908115.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.ixlerel.dev17782.app908115.extra.TOTAL_BYTES", 0);
                    String toPath = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.TO_PATH");

                    // Show only the file name part of the path
                    if (toPath != null) {
                        // Keeps only the last path segment for the notification text. Example:
                        // /a/b/song.mp3 becomes song.mp3, a path with only backslashes is cut at
                        // the last backslash, and a name with neither separator is shown as is.
                        int separatorIndex = toPath.lastIndexOf('/');
                        if (separatorIndex < 0) {
                            separatorIndex = toPath.lastIndexOf('\\');
                        }
                        if (separatorIndex >= 0) {
                            toPath = toPath.substring(separatorIndex + 1);
                        }
                    } else {
                        toPath = "";
                    }

                    // Progress reuses the foreground notification id, so it updates that same
                    // notification; the byte counts are narrowed to int for the progress bar.
                    Notification notification = getNotificationBuilder().setContentText(toPath).setProgress(
                            (int) totalBytes, (int) progressBytes, false)
                            .build();
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            } else if ("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0
                        && (isCurrentFile || cache.contains(fromUri))) {

                    // Cancel updates the status and releases the foreground the same way a finish
                    // does, without marking the entry cached.
                    cache.setStatus(fromUri, CacheItem.CacheStatus.CANCELLED);

                    boolean manageForegroundService = (isCurrentFile || isPending(fromUri));

                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromUri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    if (manageForegroundService) {

                        // Release execution if no more pending downloads
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.ixlerel.dev17782.app908115.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0
                        && (isCurrentFile || cache.contains(fromUri))) {

                    cache.setStatus(fromUri, CacheItem.CacheStatus.ERROR);

                    String errorMessage = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.ERROR_MESSAGE");
                    // An empty or missing message falls back to the generic error broadcast, which
                    // carries no URI.
                    if (errorMessage != null && errorMessage.length() > 0) {

                        broadcastError(fromUri, errorMessage);
                    } else {

                        broadcastError();
                    }

                    boolean manageForegroundService = (isCurrentFile || isPending(fromUri));

                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromUri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    if (manageForegroundService) {

                        // Release execution if no more pending downloads
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheUpdater results for downloads recorded in a non-active cache file. SAVED
     * always reports DOWNLOADED for the key, and when the key is still pending it also removes the
     * key and releases one unit of the foreground count. Cancel and error only release the count
     * for pending keys and send no broadcast.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev17782.app908115.AudioCacheUpdater.broadcast.SAVED".equals(action)) {

                String key = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.KEY");
                if (key != null && key.length() > 0) {

                    String path = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.PATH");
                    // Autoplay is read from the updater's result, so it fires only if that result
                    // carries both the flag and the intent.
                    if (intent.getBooleanExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY", false)) {
                        PendingIntent pi = intent.getParcelableExtra("com.ixlerel.dev17782.app908115.extra.AUTOPLAY_INTENT");
                        if (pi != null) {
                            try {
                                pi.send();
                            } catch (PendingIntent.CanceledException ignored) {
                            }
                        }
                    }
                    boolean manageForegroundService = isPending(key);
                    if (manageForegroundService) {

                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(key, path);

                        // Release execution if no more pending downloads
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    } else {

                        broadcastDownloaded(key, path);
                    }
                }
            } else if ("com.ixlerel.dev17782.app908115.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.KEY");
                if (key != null && key.length() > 0) {

                    boolean manageForegroundService = isPending(key);
                    if (manageForegroundService) {

                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        // Release execution if no more pending downloads
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.ixlerel.dev17782.app908115.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev17782.app908115.extra.KEY");
                if (key != null && key.length() > 0) {

                    boolean manageForegroundService = isPending(key);
                    if (manageForegroundService) {

                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        // Release execution if no more pending downloads
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }
    /**
     * Receiver field for updater results, set in onCreate and cleared in onDestroy.
     */
    private AudioCacheUpdaterReceiver updaterReceiver;

}
