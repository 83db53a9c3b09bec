// Stand-in for Yellow Box Foundation's NSRect: a plain value.
package com.apple.yellow.foundation;

/**
 * An immutable origin and size, held as four floats.
 */
public class NSRect extends NSObject {

    private final float x, y, width, height;

    public NSRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public NSSize size() {
        return new NSSize(width, height);
    }
}
