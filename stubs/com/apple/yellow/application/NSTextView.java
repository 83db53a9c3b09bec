// Stand-in for Yellow Box AppKit's NSTextView.
package com.apple.yellow.application;

public class NSTextView extends NSText {
}
