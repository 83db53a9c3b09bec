// Stand-in for Yellow Box AppKit's NSPanel.
package com.apple.yellow.application;

public class NSPanel extends NSWindow {
}
