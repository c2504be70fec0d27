/*
 * Stand-in for the BubbleShowCase tutorial library, which no registry here serves: a small
 * replacement written from the calls of this app, with only the members that it uses.
 */
package com.elconfidencial.bubbleshowcase;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its bubbles one at a time: each dismissed bubble makes way for the next
 */
public class BubbleShowCaseSequence {
    private final List<BubbleShowCaseBuilder> mBuilders = new ArrayList<>();

    public BubbleShowCaseSequence addShowCase(BubbleShowCaseBuilder builder) {
        mBuilders.add(builder);
        return this;
    }

    public void show() {
        showFrom(0);
    }

    private void showFrom(int index) {
        if (index < mBuilders.size()) {
            new BubbleShowCase(mBuilders.get(index), () -> showFrom(index + 1)).show();
        }
    }
}
