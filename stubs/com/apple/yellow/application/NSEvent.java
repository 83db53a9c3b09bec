// Stand-in for Yellow Box AppKit's NSEvent.
package com.apple.yellow.application;

import com.apple.yellow.foundation.NSObject;

public class NSEvent extends NSObject {
}
