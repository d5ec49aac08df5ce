/*
 * Keeps per-URI cache state: status, size, the kept flag and the downloaded file's name. The name
 * is stored relative to getDirectory() when the file lies there and is resolved back to a full
 * path when read. Each setter changes the entry under the map's lock and then calls changed()
 * outside it, so the listener never runs while the lock is held. Entries keep insertion order,
 * which decides eviction in item(), and write() and read() move the whole map into and out of an
 * index file.
 */
package com.ixlerel.dev17782.app908115;

import android.net.Uri;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache index: URI -> CacheItem, at most capacity entries (the oldest goes first, and
 * its kept file is deleted, callback told). Downloaded files live in getDirectory(). Every
 * change is reported to listener. Safe to use from several threads.
 */
public class AudioCacheMap {

    /** A shared map that stays empty. */
    public static final AudioCacheMap EMPTY_MAP = new AudioCacheMap(0, null);

    /**
     * Called with the result of File.delete whenever eviction removes a kept entry's file.
     */
    public interface Callback {
        void onFileDeleted(String fromUri, String toPath, boolean success);
    }

    public Callback callback;
    public CacheSnapshot.Listener listener;

    /**
     * Zero or a negative value sets no limit; only a positive capacity triggers eviction.
     */
    private final int capacity;
    /**
     * Insertion-ordered: get does not move an entry, so the oldest entry is the first one added,
     * not the least recently used.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>();

    public AudioCacheMap(int capacity, Callback callback) {
        this.capacity = capacity;
        this.callback = callback;
    }

    /** The app's audio folder on external storage. */
    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + AudioCacheMap.class.getPackage().getName() + "/files/audio").getPath();
    }

    /** The item of uri, created when missing; the oldest item goes when over capacity. */
    private synchronized CacheItem item(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
            // With capacity 2, adding A, B and then C drops A, even if A was looked up after B was
            // added.
            if (items.size() > capacity && capacity > 0) {
                Iterator<Map.Entry<String, CacheItem>> oldest = items.entrySet().iterator();
                Map.Entry<String, CacheItem> entry = oldest.next();
                oldest.remove();
                // Only a kept entry that has a stored file has that file deleted; other evicted
                // entries just leave the map.
                if (entry.getValue().pinned && entry.getValue().fileName.length() > 0) {
                    File file = new File(resolve(entry.getValue().fileName));
                    boolean deleted = file.delete();
                    if (callback != null) {
                        callback.onFileDeleted(entry.getKey(), file.getPath(), deleted);
                    }
                }
            }
        }
        return item;
    }

    private void changed(String uri) {
        // Read into a local once, so a listener cleared by another thread between the check and
        // the call is not used as null.
        CacheSnapshot.Listener listener = this.listener;
        if (listener != null) {
            listener.onStatusChanged(uri, getStatus(uri));
        }
    }

    private String resolve(String fileName) {
        // An empty name means no file and stays empty, rather than turning into the directory's
        // own path.
        if (fileName.length() == 0) {
            return "";
        }
        // Absolute names come from setPath for files outside the cache directory and are used
        // unchanged.
        return new File(fileName).isAbsolute() ? fileName : new File(getDirectory(), fileName).getPath();
    }

    public synchronized boolean contains(String uri) {
        return items.containsKey(uri);
    }

    /** The item, or an empty item for an unknown URI. */
    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    public synchronized CacheItem.CacheStatus getStatus(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.status : CacheItem.CacheStatus.NONE;
    }

    public synchronized int getSize(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.size : -1;
    }

    public synchronized boolean isCached(String uri) {
        CacheItem item = items.get(uri);
        return item != null && item.pinned;
    }

    public void setStatus(String uri, CacheItem.CacheStatus status) {
        synchronized (this) {
            item(uri).status = status;
        }
        changed(uri);
    }

    public void setSize(String uri, int size) {
        synchronized (this) {
            item(uri).size = size;
        }
        changed(uri);
    }

    public void setSize(String uri, int size, CacheItem.CacheStatus status) {
        synchronized (this) {
            CacheItem item = item(uri);
            item.size = size;
            item.status = status;
        }
        changed(uri);
    }

    public void setCached(String uri, boolean keep) {
        synchronized (this) {
            item(uri).pinned = keep;
        }
        changed(uri);
    }

    /** Stores the downloaded file of uri; a path in the cache directory is kept by its name. */
    public void setPath(String uri, String path) {
        File file = new File(path);
        synchronized (this) {
            // For a file directly in getDirectory(), such as <dir>/abc.mp3, only abc.mp3 is
            // stored; any other path, including one in a subfolder of the directory, is stored in
            // full.
            item(uri).fileName = getDirectory().equals(file.getParent()) ? file.getName() : path;
        }
        changed(uri);
    }

    /**
     * The full path of the file of a URI in the map, or of a file name as CacheItem.fileName holds
     * it. "" when there is none.
     */
    public synchronized String getFilePath(String key) {
        CacheItem item = items.get(key);
        if (item != null) {
            return resolve(item.fileName);
        }
        // A key containing "://" is taken as a URI that has no entry, so it has no file; any other
        // key is treated as a stored file name and resolved.
        return key.contains("://") ? "" : resolve(key);
    }

    /** Where uri is or would be downloaded. */
    public synchronized String getDownloadPath(String uri) {
        String path = getFilePath(uri);
        // Falls back to a new name when the URI has no entry or its entry has no file yet.
        return path.length() > 0 ? path : createFilePath(uri);
    }

    /** A new path in the cache directory for uri: a hash of the URI and its last path segment. */
    public String createFilePath(String uri) {
        String name = Uri.parse(uri).getLastPathSegment();
        // The last segment comes back decoded, so ep%201.mp3 gives "ep 1.mp3" and then ep_1.mp3; a
        // URI with no path segment gets the name audio.
        name = name == null ? "audio" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        // Prefixing the hex hash of the whole URI keeps apart two URIs that share the same last
        // segment.
        return new File(getDirectory(), Integer.toHexString(uri.hashCode()) + "_" + name).getPath();
    }

    /**
     * Folds the entries of other into this map. Their status and known size win; a file of other
     * replaces this map's file (with its kept flag), while one of this map is kept when other has
     * none.
     */
    public void merge(AudioCacheMap other) {
        Map<String, CacheItem> entries;
        // Entries are copied under other's lock and then applied one by one under this map's lock,
        // so the two locks are never held at once.
        synchronized (other) {
            entries = new LinkedHashMap<>(other.items);
        }
        for (Map.Entry<String, CacheItem> entry : entries.entrySet()) {
            CacheItem from = entry.getValue();
            synchronized (this) {
                CacheItem item = item(entry.getKey());
                item.status = from.status;
                // A negative size in other counts as unknown and leaves this map's size alone.
                if (from.size >= 0) {
                    item.size = from.size;
                }
                if (from.fileName.length() > 0) {
                    item.fileName = from.fileName;
                    item.pinned = from.pinned;
                }
            }
            changed(entry.getKey());
        }
    }

    /** Writes the entries for an index file. */
    public synchronized void write(DataOutputStream out) throws IOException {
        // Layout: the entry count, then for each entry its URI, status name, size, kept flag and
        // file name; read() consumes them in the same order.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.status.name());
            out.writeInt(item.size);
            out.writeBoolean(item.pinned);
            out.writeUTF(item.fileName);
        }
    }

    /** Reads the entries of an index file written by write() into a new map. */
    public static AudioCacheMap read(DataInputStream in, int capacity) throws IOException {
        AudioCacheMap map = new AudioCacheMap(capacity, null);
        for (int count = in.readInt(); count > 0; count--) {
            // Entries pass through item(), so capacity applies while reading: when a file holds
            // more entries than capacity, the earliest are dropped and their kept files deleted,
            // as in item().
            CacheItem item = map.item(in.readUTF());
            // valueOf throws IllegalArgumentException for a name that is no CacheStatus constant.
            item.status = CacheItem.CacheStatus.valueOf(in.readUTF());
            item.size = in.readInt();
            item.pinned = in.readBoolean();
            item.fileName = in.readUTF();
        }
        return map;
    }
}
