/*
 * Takes the path as the first execute() argument, deletes that file on a worker thread and hands
 * the outcome to the callback on the main thread.
 */
package com.ixlerel.dev17782.app908115;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a file off the main thread and reports the outcome on the main thread. */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface Callback {
        void onDeleted(boolean success);
    }

    private final Callback callback;

    public FileDeleteTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        File file = new File(paths[0]);
        // Counts as success whenever the file is gone afterwards, so a path that never existed
        // also reports true.
        return file.delete() || !file.exists();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.onDeleted(success);
    }
}
