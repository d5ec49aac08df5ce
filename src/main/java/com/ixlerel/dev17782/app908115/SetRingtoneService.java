/*
 * Runs on the IntentService worker, one intent at a time: open picks a source stream by item kind,
 * save copies it into shared storage as a MediaStore entry, and only a non-null entry uri becomes
 * the default. Any IOException or RuntimeException, even a missing item, ends in one ERROR
 * broadcast.
 */
package com.ixlerel.dev17782.app908115;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes an audio item (AUDIO_ITEM, an asset under AUDIO_FOLDER, a device file or a remote file)
 * the default sound of RINGTONE_TYPE (a RingtoneManager type): copies it into the shared folder of
 * that kind as a MediaStore entry and sets that entry. Answers with the local broadcast
 * RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Every extra and broadcast action name starts with this, e.g. PREFIX + "RINGTONE_SET".
     */
    private static final String PREFIX = "com.ixlerel.dev17782.app908115.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String result = "ERROR";
        // An exception thrown by open itself is also caught below, and the source stream is closed
        // on every path.
        try (InputStream in = open(item, intent.getStringExtra(PREFIX + "AUDIO_FOLDER"))) {
            // The file name is the uri's last path segment, e.g. bell.mp3 for .../sounds/bell.mp3;
            // it also drives the MIME type guess.
            Uri uri = save(in, Uri.parse(item.uri).getLastPathSegment(), item.title, type);
            // Null means the MediaStore refused the entry; the default stays as it was.
            if (uri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                result = "RINGTONE_SET";
            }
        } catch (IOException | RuntimeException e) {
            // A RuntimeException also covers a refused WRITE_SETTINGS (SecurityException).
            e.printStackTrace();
        }
        Intent event = new Intent(PREFIX + result);
        // Local receivers match only if their filter also lists CATEGORY_DEFAULT.
        event.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(event);
    }

    /**
     * Asset items open under folder unless it is null or empty, local items as a file path, and
     * anything else as a URL.
     */
    private InputStream open(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            return getAssets().open(TextUtils.isEmpty(folder) ? item.uri : folder + "/" + item.uri);
        }
        if (item.isLocal()) {
            return new FileInputStream(item.uri);
        }
        return new URL(item.uri).openStream();
    }

    /**
     * Copies the sound into the shared Ringtones, Notifications or Alarms folder and returns its
     * MediaStore entry, or null when the MediaStore refuses it.
     */
    private Uri save(InputStream in, String name, String title, int type) throws IOException {
        // Any type besides notification and alarm, e.g. TYPE_ALL, lands in the Ringtones folder.
        String folder = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : Environment.DIRECTORY_RINGTONES;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
        // Exactly one flag is true for the three known types; any other type leaves all three
        // false.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Scoped storage: the MediaStore places the file and the sound is written through it.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                // Inserting first lets the MediaStore choose the location; copy then writes into
                // that entry and closes its stream.
                copy(in, getContentResolver().openOutputStream(uri));
            }
            return uri;
        }
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        // The result is ignored; a folder that could not be made shows up as an IOException from
        // FileOutputStream.
        dir.mkdirs();
        File file = new File(dir, name);
        copy(in, new FileOutputStream(file));
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
    }

    /**
     * Copies until end of input and always closes target; in stays open for its owner to close.
     */
    private static void copy(InputStream in, OutputStream target) throws IOException {
        try (OutputStream out = target) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
