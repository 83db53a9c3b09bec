// Stand-in for Yellow Box AppKit's NSCursor: a push/pop stack, nothing shown.
package com.apple.yellow.application;

import com.apple.yellow.foundation.NSObject;
import com.apple.yellow.foundation.NSPoint;

import java.util.Stack;

public class NSCursor extends NSObject {

    private static final NSCursor arrow = new NSCursor(null, null);
    private static final Stack<NSCursor> stack = new Stack<NSCursor>();

    /**
     * Image and hot spot are ignored, unlike AppKit, which shows them.
     */
    public NSCursor(NSImage image, NSPoint hotSpot) {
    }

    public static NSCursor currentCursor() {
        return stack.isEmpty() ? arrow : stack.peek();
    }

    public void push() {
        stack.push(this);
    }

    public void pop() {
        if (!stack.isEmpty()) stack.pop();
    }
}
