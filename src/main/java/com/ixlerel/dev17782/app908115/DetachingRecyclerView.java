/*
 * A RecyclerView that detaches its adapter whenever the view leaves the window. It calls
 * swapAdapter(null, true), which also removes and recycles the views that are currently shown, so
 * a detached list keeps no adapter or bound item views.
 */
package com.ixlerel.dev17782.app908115;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drop the adapter and recycle its views once detached
        swapAdapter(null, true);
    }

}
