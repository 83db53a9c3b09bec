// Stand-in for Yellow Box AppKit's NSWindow: on screen or not, in front-to-back order.
package com.apple.yellow.application;

import com.apple.yellow.foundation.NSNotification;
import com.apple.yellow.foundation.NSSelector;
import com.apple.yellow.foundation.NSSize;

import java.util.ArrayList;

public class NSWindow extends NSResponder {

    /** The windows on screen, the one in front last. */
    static final ArrayList<NSWindow> onScreen = new ArrayList<NSWindow>();

    private String title = "";
    private Object delegate;

    public String title() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDelegate(Object delegate) {
        this.delegate = delegate;
    }

    public boolean isVisible() {
        return onScreen.contains(this);
    }

    public void makeKeyAndOrderFront(Object sender) {
        onScreen.remove(this);
        onScreen.add(this);
    }

    public void orderOut(Object sender) {
        onScreen.remove(this);
    }

    /** Tells the delegate windowWillClose where it has it, then hides the window. */
    public void close() {
        NSSelector willClose = new NSSelector("windowWillClose", new Class[] { NSNotification.class });
        if (delegate != null && willClose.implementedByObject(delegate))
            willClose.invoke(delegate, new NSNotification("NSWindowWillCloseNotification", this, null));
        orderOut(this);
    }

    public void center() {
    }

    public void setContentSize(NSSize size) {
    }

    public void setInitialFirstResponder(NSView view) {
    }

    public void setReleasedWhenClosed(boolean flag) {
    }
}
