// Stand-in for Yellow Box AppKit's NSText: its text, and a size computed from it.
package com.apple.yellow.application;

import com.apple.yellow.foundation.NSSize;

public class NSText extends NSView {

    public static final int LeftTextAlignment = 0;

    /**
     * Fixed character width and line height take the place of font metrics in sizeToFit, unlike
     * AppKit, which measures the laid-out text in its font.
     */
    static final float CHARACTER_WIDTH = 7, LINE_HEIGHT = 14;

    private String string = "";
    private NSSize minSize = new NSSize(0, 0), maxSize = new NSSize(Float.MAX_VALUE, Float.MAX_VALUE);

    public String string() {
        return string;
    }

    public void setString(String string) {
        this.string = string == null ? "" : string;
    }

    public void setEditable(boolean editable) {
    }

    public void setAlignment(int alignment) {
    }

    public void setVerticallyResizable(boolean resizable) {
    }

    public void setHorizontallyResizable(boolean resizable) {
    }

    public void setMinSize(NSSize size) {
        minSize = size;
    }

    public void setMaxSize(NSSize size) {
        maxSize = size;
    }

    /** Width from the longest line, height from the line count, kept between min and max size. */
    public void sizeToFit() {
        String[] lines = string.split("\n", -1);
        int longest = 0;
        for (String line : lines) longest = Math.max(longest, line.length());
        float width = Math.min(Math.max(longest * CHARACTER_WIDTH, minSize.width()), maxSize.width());
        float height = Math.min(Math.max(lines.length * LINE_HEIGHT, minSize.height()), maxSize.height());
        setFrameSize(new NSSize(width, height));
    }

    String consoleValue() {
        return string;
    }

    void takeEvent(String text) {
        setString(text);
    }
}
