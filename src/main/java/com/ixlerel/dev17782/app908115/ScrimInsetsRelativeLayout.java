/*
 * RelativeLayout that paints a drawable, read from the insetForeground attribute, over the insets
 * the system windows cover. fitSystemWindows saves the insets and turns drawing on; draw then lays
 * the scrim over the children as top, bottom, left and right bands. Attaching and detaching bind
 * the drawable's callback to this view.
 */
package com.ixlerel.dev17782.app908115;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ScrimInsetsRelativeLayout extends RelativeLayout {
    private Drawable scrimDrawable;
    private Rect insets;
    /**
     * Reused for each of the four bands, so drawing a frame allocates no rectangles.
     */
    private Rect bounds = new Rect();
    private InsetsCallback insetsCallback;

    public interface InsetsCallback {
    }

    public ScrimInsetsRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet, 0);
    }

    public ScrimInsetsRelativeLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initAttributes(context, attributeSet, defStyleAttr);
    }

    /**
     * Reads the scrim from the same styleable as ScrimInsetsFrameLayout and turns off drawing
     * until insets arrive in fitSystemWindows.
     */
    private void initAttributes(Context context, AttributeSet attributeSet, int defStyleAttr) {
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.ScrimInsetsFrameLayout, defStyleAttr, 0);
        if (attributes == null) {
            return;
        }
        this.scrimDrawable = attributes.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
        attributes.recycle();
        setWillNotDraw(true);
    }

    @Override // android.view.View
    public void draw(Canvas canvas) {
        // super.draw runs first so the children end up underneath the scrim.
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (this.insets != null && this.scrimDrawable != null) {
            int save = canvas.save();
            // The scroll offset is applied so the bands stay at the edges of the visible area
            // rather than moving with the content.
            canvas.translate(getScrollX(), getScrollY());
            // Paint the scrim over the top, bottom, left and right inset areas
            this.bounds.set(0, 0, width, this.insets.top);
            this.scrimDrawable.setBounds(this.bounds);
            this.scrimDrawable.draw(canvas);
            this.bounds.set(0, height - this.insets.bottom, width, height);
            this.scrimDrawable.setBounds(this.bounds);
            this.scrimDrawable.draw(canvas);
            // The side bands fill only the height between the top and bottom bands. Example:
            // height 1920 with top 63 and bottom 126 gives side bands running from y 63 to y 1794.
            this.bounds.set(0, this.insets.top, this.insets.left, height - this.insets.bottom);
            this.scrimDrawable.setBounds(this.bounds);
            this.scrimDrawable.draw(canvas);
            this.bounds.set(width - this.insets.right, this.insets.top, width, height - this.insets.bottom);
            this.scrimDrawable.setBounds(this.bounds);
            this.scrimDrawable.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    @Override // android.view.ViewGroup
    protected boolean fitSystemWindows(Rect rect) {
        // The insets are copied and reported as consumed by returning true; drawing is enabled
        // only when a scrim drawable exists.
        this.insets = new Rect(rect);
        setWillNotDraw(this.scrimDrawable == null);
        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    @Override // android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Making the view the drawable's callback lets changes to the drawable invalidate it; the
        // callback is removed on detach so the drawable no longer holds this view.
        if (this.scrimDrawable != null) {
            this.scrimDrawable.setCallback(this);
        }
    }

    @Override // android.view.View
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.scrimDrawable != null) {
            this.scrimDrawable.setCallback(null);
        }
    }

    public void setOnInsetsCallback(InsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }
}
