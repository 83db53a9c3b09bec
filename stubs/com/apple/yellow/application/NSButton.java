// Stand-in for Yellow Box AppKit's NSButton: a title and a state; a switch toggles when clicked.
package com.apple.yellow.application;

public class NSButton extends NSControl {

    private String title = "";
    private int state;
    private boolean transparent;
    boolean isSwitch;

    public String title() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int state() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    String consoleValue() {
        return transparent ? null : "(" + title + ") " + state;
    }

    /** A click. */
    void takeEvent(String text) {
        if (isSwitch) state = 1 - state;
        sendAction();
    }
}
