// Stand-in for Yellow Box Foundation's NSCharacterSet (decimal digits only).
package com.apple.yellow.foundation;

public class NSCharacterSet extends NSObject {

    private static final NSCharacterSet decimalDigits = new NSCharacterSet();

    public static NSCharacterSet decimalDigitCharacterSet() {
        return decimalDigits;
    }

    public boolean characterIsMember(char c) {
        return Character.isDigit(c);
    }
}
