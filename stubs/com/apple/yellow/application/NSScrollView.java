// Stand-in for Yellow Box AppKit's NSScrollView, without scrollers or border.
package com.apple.yellow.application;

import com.apple.yellow.foundation.NSSize;

public class NSScrollView extends NSView {

    public static final int NoBorder = 0;

    public void setHasHorizontalScroller(boolean flag) {
    }

    public void setHasVerticalScroller(boolean flag) {
    }

    public int borderType() {
        return NoBorder;
    }

    /** Without scrollers or border, the frame is the content's size. */
    public static NSSize frameSizeForContentSize(NSSize contentSize, boolean horizontalScroller, boolean verticalScroller, int borderType) {
        return contentSize;
    }
}
