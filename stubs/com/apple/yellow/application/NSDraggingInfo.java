// Stand-in for Yellow Box AppKit's NSDraggingInfo.
package com.apple.yellow.application;

public interface NSDraggingInfo {

    int DragOperationNone = 0;
}
