// Stand-in for Yellow Box Foundation's NSException.
package com.apple.yellow.foundation;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Carries a name and user info beside the reason, which serves as the exception message.
 */
public class NSException extends RuntimeException {

    private final String name;
    private final NSDictionary userInfo;

    public NSException(String name, String reason, NSDictionary userInfo) {
        super(reason);
        this.name = name;
        this.userInfo = userInfo;
    }

    public String name() {
        return name;
    }

    public NSDictionary userInfo() {
        return userInfo;
    }

    public String toString() {
        return name + ": " + getMessage();
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        return trace.toString();
    }
}
