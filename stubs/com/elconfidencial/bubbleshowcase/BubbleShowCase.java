/*
 * Stand-in for the BubbleShowCase tutorial library, which no registry here serves: a small
 * replacement written from the calls of this app, with only the members that it uses.
 */
package com.elconfidencial.bubbleshowcase;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One bubble over the activity's content: a dimmed background, the target's area lit, and the
 * title and description beside the target
 */
public class BubbleShowCase {

    /**
     * The side of the bubble that points at the target: LEFT puts the bubble right of it
     */
    public enum ArrowPosition { LEFT }

    /**
     * VIEW_LAYOUT lights the target's rectangle
     */
    public enum HighlightMode { VIEW_LAYOUT }

    private static final int DIM = 0x99000000;
    private static final int HIGHLIGHT = 0x40FFFFFF;

    private final BubbleShowCaseBuilder mBuilder;
    private final Runnable mOnDismiss;
    private FrameLayout mDim;

    BubbleShowCase(BubbleShowCaseBuilder builder, Runnable onDismiss) {
        mBuilder = builder;
        mOnDismiss = onDismiss;
    }

    void show() {
        ViewGroup content = mBuilder.mActivity.findViewById(android.R.id.content);
        Resources res = mBuilder.mActivity.getResources();
        View target = mBuilder.mTargetView;
        int[] origin = new int[2];
        int[] at = new int[2];
        content.getLocationInWindow(origin);
        target.getLocationInWindow(at);
        int left = at[0] - origin[0];
        int top = at[1] - origin[1];

        mDim = new FrameLayout(mBuilder.mActivity);
        mDim.setBackgroundColor(DIM);
        mDim.setOnClickListener(v -> mBuilder.mListener.onBackgroundDimClick(this));

        View highlight = new View(mBuilder.mActivity);
        highlight.setBackgroundColor(HIGHLIGHT);
        highlight.setOnClickListener(v -> mBuilder.mListener.onTargetClick(this));
        FrameLayout.LayoutParams targetParams = new FrameLayout.LayoutParams(target.getWidth(), target.getHeight());
        targetParams.leftMargin = left;
        targetParams.topMargin = top;
        mDim.addView(highlight, targetParams);

        LinearLayout bubble = new LinearLayout(mBuilder.mActivity);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setBackgroundColor(res.getColor(mBuilder.mBackgroundColorResId));
        int padding = (int) (12 * res.getDisplayMetrics().density);
        bubble.setPadding(padding, padding, padding, padding);
        bubble.setOnClickListener(v -> mBuilder.mListener.onBubbleClick(this));
        bubble.addView(text(mBuilder.mTitle, mBuilder.mTitleTextSize));
        bubble.addView(text(mBuilder.mDescription, mBuilder.mDescriptionTextSize));
        FrameLayout.LayoutParams bubbleParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bubbleParams.leftMargin = left + target.getWidth();
        bubbleParams.topMargin = top;
        mDim.addView(bubble, bubbleParams);

        content.addView(mDim, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private TextView text(String text, int sp) {
        TextView view = new TextView(mBuilder.mActivity);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(mBuilder.mActivity.getResources().getColor(mBuilder.mTextColorResId));
        return view;
    }

    /**
     * Removes the bubble; a sequence then shows its next one
     */
    public void dismiss() {
        if (mDim == null) return;
        ((ViewGroup) mDim.getParent()).removeView(mDim);
        mDim = null;
        mOnDismiss.run();
    }
}
