// Stand-in for Yellow Box AppKit's NSTextField.
package com.apple.yellow.application;

public class NSTextField extends NSControl {

    public void selectText(Object sender) {
    }
}
