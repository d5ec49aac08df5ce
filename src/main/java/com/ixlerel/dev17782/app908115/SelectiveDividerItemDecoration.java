package com.ixlerel.dev17782.app908115;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Divider {@link RecyclerView.ItemDecoration} that lets each view holder decide whether a
 * divider is drawn in front of it.
 */
public class SelectiveDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Current orientation. Either {@link LinearLayoutManager#HORIZONTAL} or
     * {@link LinearLayoutManager#VERTICAL}.
     */
    private int mOrientation;

    /**
     * Drawable to use as a divider.
     */
    private Drawable mDivider;

    /**
     * Whether dividers are shown for view holders that do not implement DividerAware.
     */
    private boolean mShowDividerByDefault;

    /**
     * Extra spacing added next to a divider.
     */
    private int mBasePadding;

    /**
     * Spacing added before the first item and after the last one.
     */
    private int mEdgeSpacing;

    /**
     * Whether the first item is a header, so the leading edge spacing goes on the item after it.
     */
    private boolean mHasHeader;

    /**
     * ItemViewHolders should implement this interface if they have strong opinions about their
     * right to display dividers :)
     */
    public interface DividerAware {
        /**
         * Asked per view holder every time offsets are computed or dividers drawn, so the answer
         * may change between layouts.
         */
        boolean isDividerEnabled();
    }

    /**
     * Creates a divider {@link RecyclerView.ItemDecoration} that can be used with a
     * {@link RecyclerView}. If item views should have dividers only under certain conditions,
     * have them implement {@link DividerAware} to provide such.
     *
     * @param context   Current context, it will be used to access resources.
     * @param attrs     Attributes the divider drawable is read from.
     * @param orientation Divider orientation. Should be {@link LinearLayoutManager#HORIZONTAL}
     *                    or {@link LinearLayoutManager#VERTICAL}.
     */
    public SelectiveDividerItemDecoration(Context context, AttributeSet attrs, int orientation) {
        // The theme or attrs must supply android:listDivider, since every offset and draw call
        // reads mDivider's intrinsic size.
        final TypedArray a = context
                .obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        // Recycled before the orientation check so the pooled array is returned even when the
        // constructor throws.
        a.recycle();

        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException(
                    "invalid orientation");
        }
        mOrientation = orientation;

        // With a header, position 1 rather than 0 is treated as the first item for leading
        // spacing.
        mHasHeader = true;

        mBasePadding = context.getResources().getDimensionPixelOffset(R.dimen.material_padding);
        mEdgeSpacing = mBasePadding;
    }

    private boolean shouldDrawDivider(View view, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if(holder instanceof DividerAware) {
            return ((DividerAware) holder).isDividerEnabled();
        }
        else {
            // mShowDividerByDefault keeps its Java default of false, as nothing in this class
            // assigns it, so holders without DividerAware get no divider.
            return mShowDividerByDefault;
        }
    }

    /**
     * Reserves room for a divider in front of the item, plus edge spacing on the first content
     * item and the last item.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view not yet laid out gives NO_POSITION (-1) and takes the no-divider branch; the
        // adapter must be set.
        int position = parent.getChildLayoutPosition(view);
        int itemCount = parent.getAdapter().getItemCount();

        int topOrLeftSpacing = 0;
        int bottomOrRightSpacing = 0;
        // An item that is both the first content item and the last gets only the leading spacing.
        if(position == (mHasHeader ? 1 : 0)) {
            topOrLeftSpacing  = mEdgeSpacing;
        }
        else if(position == parent.getAdapter().getItemCount() - 1) {
            bottomOrRightSpacing = mEdgeSpacing;
        }

        // Position 0 never gets a divider slot.
        if(position > 0 && shouldDrawDivider(view, parent)) {
            // Example: with a 2px divider and 16px padding, the first content item with 16px edge
            // spacing gets a leading offset of 2 + 16 + 16 = 34px, and later items get 2 + 0 + 16
            // = 18px.
            int secondarySpacing = topOrLeftSpacing + mBasePadding;
            if(mOrientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, mDivider.getIntrinsicHeight(), 0, 0);
                outRect.set(0, mDivider.getIntrinsicHeight() + secondarySpacing, 0, bottomOrRightSpacing);
            }
            else {
                outRect.set(mDivider.getIntrinsicWidth(), 0, 0, 0);
                outRect.set(mDivider.getIntrinsicWidth() + secondarySpacing, 0, bottomOrRightSpacing, 0);
            }
        }
        else {
            if(mOrientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, topOrLeftSpacing, 0, bottomOrRightSpacing);
            }
            else {
                outRect.set(topOrLeftSpacing, 0, bottomOrRightSpacing, 0);
            }
        }
    }

    /**
     * Draws each divider from the leading edge of the child's margin box, one intrinsic size
     * thick, across the parent minus its padding.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = 0, right = 0, top = 0, bottom = 0;

        if (mOrientation == LinearLayoutManager.VERTICAL) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();

            // Skip the first child; dividers are drawn in front of the others
            final int childCount = parent.getChildCount();
            final int topOffset = mDivider.getIntrinsicHeight();
            for (int i = 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                if (shouldDrawDivider(child, parent)) {
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // Follows the child's translation so the divider moves with item animations;
                    // adding 0.5 before the cast rounds non-negative offsets to the nearest pixel.
                    final int dividerOffset = (int) (child.getTranslationY() + 0.5f);
                    top = child.getTop() - params.topMargin + dividerOffset;
                    bottom = top + topOffset;

                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        }
        else {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();

            // Skip the first child; dividers are drawn in front of the others
            final int childCount = parent.getChildCount();
            final int leftOffset = mDivider.getIntrinsicWidth();
            for (int i = 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                if (shouldDrawDivider(child, parent)) {
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    final int dividerOffset = (int) (child.getTranslationX() + 0.5f);
                    left = child.getLeft() - params.leftMargin + dividerOffset;
                    right = left + leftOffset;

                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        }
    }
}
