// Stand-in for Yellow Box AppKit's NSControl: a text value, and an action sent to a target.
package com.apple.yellow.application;

import com.apple.yellow.foundation.NSSelector;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NSControl extends NSView {

    private static final Pattern LEADING_INTEGER = Pattern.compile("^\\s*[-+]?\\d+");

    private String value = "";
    Object target;
    String action;
    boolean enabled = true;

    public String stringValue() {
        return value;
    }

    public void setStringValue(String value) {
        this.value = value == null ? "" : value;
    }

    /** The leading integer of the text, else 0. */
    public int intValue() {
        Matcher integer = LEADING_INTEGER.matcher(value);
        return integer.find() ? Integer.parseInt(integer.group().trim()) : 0;
    }

    public void setIntValue(int value) {
        setStringValue(String.valueOf(value));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public NSFont font() {
        return new NSFont();
    }

    String consoleValue() {
        return stringValue();
    }

    /** Typing the text, then Return. */
    void takeEvent(String text) {
        setStringValue(text);
        sendAction();
    }

    /** Calls the action with this control as sender, or without argument. */
    void sendAction() {
        if (action == null) return;
        NSSelector withSender = new NSSelector(action, new Class[] { Object.class });
        if (withSender.implementedByObject(target)) withSender.invoke(target, this);
        else new NSSelector(action, null).invoke(target);
    }
}
