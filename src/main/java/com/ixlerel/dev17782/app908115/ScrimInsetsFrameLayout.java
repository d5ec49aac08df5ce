/*
 * FrameLayout that paints a drawable, read from the insetForeground attribute, over the margins
 * covered by system windows. fitSystemWindows stores the insets and turns drawing on; draw then
 * paints the scrim in four bands on top of the children. Attaching and detaching bind the
 * drawable's callback to this view.
 */
package com.ixlerel.dev17782.app908115;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScrimInsetsFrameLayout extends FrameLayout {
    private Drawable scrimDrawable;
    private Rect insets;
    /**
     * One Rect is reused for every band in draw, so no Rect is allocated per frame.
     */
    private Rect bounds = new Rect();
    private InsetsCallback insetsCallback;

    public interface InsetsCallback {
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initAttributes(context, attributeSet, defStyleAttr);
    }

    /**
     * Reads the scrim drawable and turns off drawing until fitSystemWindows supplies insets.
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
        // super.draw runs first, so the scrim is painted above the children.
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (this.insets != null && this.scrimDrawable != null) {
            int save = canvas.save();
            // Translating by the scroll offset keeps the bands fixed to the visible area while the
            // content scrolls.
            canvas.translate(getScrollX(), getScrollY());
            // Paint the scrim over the top, bottom, left and right inset areas
            this.bounds.set(0, 0, width, this.insets.top);
            this.scrimDrawable.setBounds(this.bounds);
            this.scrimDrawable.draw(canvas);
            this.bounds.set(0, height - this.insets.bottom, width, height);
            this.scrimDrawable.setBounds(this.bounds);
            this.scrimDrawable.draw(canvas);
            // The side bands span only the height between the top and bottom bands, so each corner
            // is painted once. Example: in a 1080×1920 view with insets top 63, bottom 126, left 0
            // and right 0, the bands are (0,0,1080,63) and (0,1794,1080,1920), and both side bands
            // have zero width.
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
        // The Rect is copied because the caller owns it. Returning true reports the insets as
        // consumed, and drawing is turned on only when a scrim drawable exists.
        this.insets = new Rect(rect);
        setWillNotDraw(this.scrimDrawable == null);
        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    @Override // android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.scrimDrawable != null) {
            // With the view as the drawable's callback, changes to the drawable invalidate the
            // view; clearing the callback on detach stops the drawable referring to a view that is
            // no longer attached.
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
