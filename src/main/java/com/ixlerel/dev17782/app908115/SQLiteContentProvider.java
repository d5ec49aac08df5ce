/*
 * Abstract ContentProvider base that keeps a transaction flag for each thread.
 */
package com.ixlerel.dev17782.app908115;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {
    private final ThreadLocal<Boolean> inTransaction = new ThreadLocal<>();
}
