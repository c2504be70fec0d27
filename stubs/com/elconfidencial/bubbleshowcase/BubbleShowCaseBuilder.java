/*
 * Stand-in for the BubbleShowCase tutorial library, which no registry here serves: a small
 * replacement written from the calls of this app, with only the members that it uses.
 */
package com.elconfidencial.bubbleshowcase;

import android.app.Activity;
import android.view.View;

/**
 * Holds what one bubble shows and where
 */
public class BubbleShowCaseBuilder {
    final Activity mActivity;
    String mTitle;
    String mDescription;
    int mTitleTextSize;
    int mDescriptionTextSize;
    int mBackgroundColorResId;
    int mTextColorResId;
    BubbleShowCaseListener mListener;
    View mTargetView;

    public BubbleShowCaseBuilder(Activity activity) {
        mActivity = activity;
    }

    public BubbleShowCaseBuilder title(String title) {
        mTitle = title;
        return this;
    }

    public BubbleShowCaseBuilder description(String description) {
        mDescription = description;
        return this;
    }

    public BubbleShowCaseBuilder titleTextSize(int sp) {
        mTitleTextSize = sp;
        return this;
    }

    public BubbleShowCaseBuilder descriptionTextSize(int sp) {
        mDescriptionTextSize = sp;
        return this;
    }

    public BubbleShowCaseBuilder backgroundColorResourceId(int colorResId) {
        mBackgroundColorResId = colorResId;
        return this;
    }

    public BubbleShowCaseBuilder textColorResourceId(int colorResId) {
        mTextColorResId = colorResId;
        return this;
    }

    /**
     * LEFT is the one position: the bubble stands right of the target
     */
    public BubbleShowCaseBuilder arrowPosition(BubbleShowCase.ArrowPosition arrowPosition) {
        return this;
    }

    public BubbleShowCaseBuilder listener(BubbleShowCaseListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * VIEW_LAYOUT is the one mode: the target's rectangle is lit
     */
    public BubbleShowCaseBuilder highlightMode(BubbleShowCase.HighlightMode highlightMode) {
        return this;
    }

    public BubbleShowCaseBuilder targetView(View targetView) {
        mTargetView = targetView;
        return this;
    }
}
