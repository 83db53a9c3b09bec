// Stand-in for Yellow Box Enterprise Objects' EOGlobalID: an entity and its primary key values.
package com.apple.yellow.eocontrol;

public class EOGlobalID {

    private final String id;

    EOGlobalID(String id) {
        this.id = id;
    }

    public boolean equals(Object other) {
        return other instanceof EOGlobalID && ((EOGlobalID) other).id.equals(id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id;
    }
}
