/*
 * Gives every screen the same start-up and Up handling. onCreate sets the subclass's layout
 * through setContentView(), then installs the toolbar when enabled, with Up shown for detail
 * screens or screens with a reachable parent. Pressing Up looks for the first existing parent
 * class from getParentClassNamesArray, brings it forward and finishes this screen. Subclasses
 * supply the layout, the flags and the parent names through the abstract methods.
 */
package com.ixlerel.dev17782.app908115;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of every screen: sets the screen's layout and toolbar up in onCreate, and takes Up to
 * the parent screen.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Lets code outside the screen check reachability with the same parent lookup that Up uses.
     */
    public static class NavigationHelper {
        /**
         * A parent is reachable when one of the activity's parent class names is an existing
         * class other than the activity itself. The navigation style is not used.
         */
        public boolean isReachable(AndromoActivity activity, String style) {
            return activity.findParentClass() != null;
        }
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViewById, which can only find the toolbar once the subclass's layout
        // is set.
        setContentView();
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (isToolbarEnabled()) {
            setSupportActionBar(toolbar);
            // Detail screens show Up even without a parent; pressing it then only finishes the
            // screen.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isDetailActivity() || isParentReachable());
        }
    }

    protected void setToolbarTitle(int resId) {
        getSupportActionBar().setTitle(resId);
    }

    /** Called with the toolbar's swatch colour and text colour; -1 means none. */
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
    }

    public void onDelayedAdLoad() {
    }

    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean show) {
        // The show flag can only turn a true from the base handling into false, which hides the
        // menu.
        return super.onCreateOptionsMenu(menu) && show;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Detail screens never open a parent; they finish and return to whatever screen lies below
        // them.
        Class<?> parent = isDetailActivity() ? null : findParentClass();
        if (parent != null) {
            // CLEAR_TOP with SINGLE_TOP reuses a running parent and drops the screens above it,
            // rather than stacking a new copy.
            startActivity(new Intent(this, parent)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        finish();
        return true;
    }

    /** The first of the parent class names that is an existing class other than this screen's, or null. */
    private Class<?> findParentClass() {
        for (String name : getParentClassNamesArray()) {
            Class<?> parent = findClass(name);
            // Skipping this screen's own class keeps Up from relaunching the same screen when it
            // lists itself as a parent.
            if (parent != null && parent != getClass()) {
                return parent;
            }
        }
        return null;
    }

    static Class<?> findClass(String name) {
        try {
            // Class.forName needs a fully qualified name; an unknown name yields null, so the
            // caller tries the next candidate.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
