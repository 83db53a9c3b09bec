// Stand-in for Yellow Box Foundation's NSPoint: a plain value.
package com.apple.yellow.foundation;

public class NSPoint extends NSObject {

    final float x, y;

    public NSPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
