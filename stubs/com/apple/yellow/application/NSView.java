// Stand-in for Yellow Box AppKit's NSView: a frame and the views it holds; nothing is drawn.
package com.apple.yellow.application;

import com.apple.yellow.foundation.NSRect;
import com.apple.yellow.foundation.NSSize;

public class NSView extends NSResponder {

    private NSRect frame = new NSRect(0, 0, 0, 0);

    public NSRect frame() {
        return frame;
    }

    public void setFrame(NSRect frame) {
        this.frame = frame;
    }

    public void setFrameSize(NSSize size) {
        frame = new NSRect(frame.x(), frame.y(), size.width(), size.height());
    }

    public void display() {
    }
}
