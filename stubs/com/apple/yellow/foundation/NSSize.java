// Stand-in for Yellow Box Foundation's NSSize: a plain value.
package com.apple.yellow.foundation;

public class NSSize extends NSObject {

    private final float width, height;

    public NSSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }
}
