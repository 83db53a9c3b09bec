// Stand-in for Yellow Box AppKit's NSCell: sized from its one line of text.
package com.apple.yellow.application;

import com.apple.yellow.foundation.NSObject;
import com.apple.yellow.foundation.NSSize;

public class NSCell extends NSObject {

    private String value = "";

    public void setFont(NSFont font) {
    }

    public void setWraps(boolean wraps) {
    }

    public void setStringValue(String value) {
        this.value = value == null ? "" : value;
    }

    public NSSize cellSize() {
        return new NSSize(value.length() * NSText.CHARACTER_WIDTH, NSText.LINE_HEIGHT);
    }
}
