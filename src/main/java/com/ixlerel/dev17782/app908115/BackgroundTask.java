package com.ixlerel.dev17782.app908115;

import android.os.AsyncTask;

/**
 * The common type of the track-info tasks (StreamTask, MetadataTask, AssetInfoTask). A screen keeps the running
 * one and stops it with cancel(true); the work runs off the main thread and its result reaches the callback on
 * the main thread, or not at all once the task is cancelled.
 */
abstract class BackgroundTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
