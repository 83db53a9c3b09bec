// Stand-in for Yellow Box AppKit's NSPasteboard.
package com.apple.yellow.application;

import com.apple.yellow.foundation.NSObject;

public class NSPasteboard extends NSObject {
}
