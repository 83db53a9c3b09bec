// Stand-in for Yellow Box AppKit's NSAlertPanel: prints the alert and answers its default button.
package com.apple.yellow.application;

import com.apple.yellow.foundation.NSObject;

public class NSAlertPanel extends NSObject {

    public static final int DefaultReturn = 1;

    public static int runAlert(String title, String message, String defaultButton, String alternateButton, String otherButton) {
        System.out.println("*** " + title + ": " + message);
        return DefaultReturn;
    }
}
