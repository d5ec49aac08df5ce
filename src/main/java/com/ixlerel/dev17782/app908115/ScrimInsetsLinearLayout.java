/*
 * LinearLayout that paints a drawable, read from the insetForeground attribute, over the edges
 * taken up by system windows. fitSystemWindows records the insets and turns drawing on; draw then
 * covers the top, bottom, left and right margins above the children. Attaching and detaching bind
 * the drawable's callback to this view.
 */
package com.ixlerel.dev17782.app908115;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScrimInsetsLinearLayout extends LinearLayout {
    private Drawable scrimDrawable;
    private Rect insets;
    /**
     * Scratch rectangle shared by the four band draws, so draw allocates nothing per frame.
     */
    private Rect bounds = new Rect();
    private InsetsCallback insetsCallback;

    public interface InsetsCallback {
    }

    public ScrimInsetsLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet, 0);
    }

    public ScrimInsetsLinearLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initAttributes(context, attributeSet, defStyleAttr);
    }

    /**
     * Uses the same styleable attributes as ScrimInsetsFrameLayout. Drawing stays off until
     * fitSystemWindows supplies insets.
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
        // The children are drawn first, so the scrim is painted over them.
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (this.insets != null && this.scrimDrawable != null) {
            int save = canvas.save();
            // Shifting by the scroll offset pins the bands to the visible area instead of the
            // scrolled content.
            canvas.translate(getScrollX(), getScrollY());
            // Paint the scrim over the top, bottom, left and right inset areas
            this.bounds.set(0, 0, width, this.insets.top);
            this.scrimDrawable.setBounds(this.bounds);
            this.scrimDrawable.draw(canvas);
            this.bounds.set(0, height - this.insets.bottom, width, height);
            this.scrimDrawable.setBounds(this.bounds);
            this.scrimDrawable.draw(canvas);
            // The left and right bands run only from the top inset down to the bottom inset, so no
            // area is painted twice. Example: width 720, height 1280, insets top 50, bottom 0,
            // left 0, right 40 give a right band of (680,50,720,1280).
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
        // A private copy of the insets is kept. Returning true marks them as consumed, and drawing
        // is enabled only if a scrim drawable was set.
        this.insets = new Rect(rect);
        setWillNotDraw(this.scrimDrawable == null);
        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    @Override // android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With the view as the drawable's callback, changes to the drawable trigger a redraw;
        // clearing it on detach drops the drawable's link to this view.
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
