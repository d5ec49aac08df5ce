/*
 * A LinearLayout that reads a slide duration from its XML attributes and loads a fade animation.
 * Its listener hides the panel once an animation it is attached to ends. SavedState carries a
 * visibility value through a Parcel, reading fields in the same order they are written.
 */
package com.ixlerel.dev17782.app908115;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

	private int duration = 300;
	private boolean hasAnimated = false;
	private Animation fadeAnimation = null;

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		// Reads slideDuration, falling back to 300 when it is absent.
		duration = a.getInt(R.styleable.SlidingPanel_slideDuration, 300);
		a.recycle();
	    fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

	/**
	 * Sets GONE rather than INVISIBLE at the end, so the panel stops taking layout space once the
	 * animation finishes.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {

	    @Override
	    public void onAnimationStart(Animation animation) {
	        
	    }

	    @Override
	    public void onAnimationRepeat(Animation animation) {

	    }

	    @Override
	    public void onAnimationEnd(Animation animation) {
	        setVisibility(GONE);
	    }

	};

	/**
	 * The visibility int is written after the superclass state and read back after it. Both sides
	 * must keep this order.
	 */
	static class SavedState extends android.view.View.BaseSavedState {
	    int visibility;

	    private SavedState(Parcel source) {
	        super(source);
	        visibility = source.readInt();
	    }

	    @Override
	    public void writeToParcel(Parcel out, int flags) {
	        super.writeToParcel(out, flags);
	        out.writeInt(visibility);
	    }

	    /**
	     * Parcelable needs this static CREATOR to rebuild a SavedState from a Parcel.
	     */
	    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

	        @Override
	        public SavedState createFromParcel(Parcel source) {
	            return new SavedState(source);
	        }

	        @Override
	        public SavedState[] newArray(int size) {
	            return new SavedState[size];
	        }
	    };
	}
}
