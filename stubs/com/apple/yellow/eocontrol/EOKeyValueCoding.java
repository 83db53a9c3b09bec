// Stand-in for Yellow Box Enterprise Objects' EOKeyValueCoding.
package com.apple.yellow.eocontrol;

public interface EOKeyValueCoding {

    Object valueForKey(String key);

    void takeValueForKey(Object value, String key);
}
