/*
 * Describes one track and how to reach it: type decides whether AudioService opens it from the
 * assets, a device path or the network, and whether the cache may download it. Tracks count as the
 * same by uri and title, and travel between components as a Parcel in a fixed field order.
 */
package com.ixlerel.dev17782.app908115;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist: where it plays from (uri and type) and what the screens show of it.
 */
public class AudioItem implements Parcelable {

    /**
     * Where a track comes from. The names (lower case) are the words of the screens'
     * *_track_types arrays.
     */
    public enum Type {
        /** A file packaged in the app's assets, under the playlist's folder. */
        ASSET,
        /** A file on the device, by absolute path. */
        FILE,
        /** A remote file (http or https) that can be streamed or downloaded into the cache. */
        URL,
        /** A live remote stream: it is only streamed, never downloaded. */
        STREAM,
        /** A podcast feed, expanded into its episodes by Playlist.PlaylistExpander.expand. */
        FEED;

        /**
         * Only STREAM is live; a URL file has an end and a duration.
         */
        public boolean isLive() {
            return this == STREAM;
        }

        /** The type a *_track_types entry names; an empty or unknown word is told by the file. */
        static Type parse(String word, String file) {
            // Matching trims the word and ignores case, so " Stream " gives STREAM.
            for (Type type : values()) {
                if (type.name().equalsIgnoreCase(word.trim())) {
                    return type;
                }
            }
            if (file.startsWith("http://") || file.startsWith("https://")) {
                return URL;
            }
            return file.startsWith("/") ? FILE : ASSET;
        }
    }

    public String title;
    public String description;
    public String uri;
    public String artist;
    public String album;
    /** The publication date as the feed gives it. */
    public String date;
    /** In seconds; 0 when unknown. */
    public int duration;
    public Type type;

    public AudioItem(String uri, String title, String description, Type type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /** A placeholder that matches no track. */
    public static AudioItem none() {
        // The null uri is what makes this match no track.
        return new AudioItem(null, "", "", Type.FILE);
    }

    /** Whether both are the same track; either may be null. */
    public static boolean areSame(AudioItem a, AudioItem b) {
        // A null first item gives false instead of an exception; a null second item is handled by
        // matches.
        return a != null && a.matches(b);
    }

    /** The same track: the same uri and title. */
    public boolean matches(AudioItem other) {
        // A null uri never matches, so none() matches nothing, not even another none();
        // TextUtils.equals counts two null titles as equal.
        return other != null && uri != null && uri.equals(other.uri) && TextUtils.equals(title, other.title);
    }

    /** A remote file the cache can download (not a live stream). */
    public boolean isDownloadable() {
        // STREAM is left out: it plays live and is never cached.
        return type == Type.URL;
    }

    /** A file on the device. */
    public boolean isLocal() {
        return type == Type.FILE;
    }

    public boolean isAsset() {
        return type == Type.ASSET;
    }

    /** Played from a remote address: a remote file or a live stream. */
    public boolean isRemote() {
        // Unlike isDownloadable, this includes live streams, since both play from a network
        // address.
        return type == Type.URL || type == Type.STREAM;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // createFromParcel reads fields in exactly this order; any field added here must be read
        // there at the same place.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(date);
        out.writeInt(duration);
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three strings arrive as uri, title
            // and description, matching the write order; valueOf throws for a name that is no
            // Type.
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), Type.valueOf(in.readString()));
            item.artist = in.readString();
            item.album = in.readString();
            item.date = in.readString();
            item.duration = in.readInt();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
