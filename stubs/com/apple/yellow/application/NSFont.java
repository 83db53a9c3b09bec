// Stand-in for Yellow Box AppKit's NSFont: the console has one font.
package com.apple.yellow.application;

import com.apple.yellow.foundation.NSObject;

public class NSFont extends NSObject {
}
