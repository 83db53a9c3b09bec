// Stand-in for Yellow Box Enterprise Objects' EOGenericRecord: an entity's values by attribute name.
package com.apple.yellow.eocontrol;

import com.apple.yellow.foundation.NSMutableDictionary;
import com.apple.yellow.foundation.NSObject;

public class EOGenericRecord extends NSObject implements EOEnterpriseObject {

    final String entityName;
    NSMutableDictionary values = new NSMutableDictionary();
    EOEditingContext editingContext;

    /**
     * Made from the entity name alone, where the Enterprise Objects class takes an editing
     * context, a class description and a global ID.
     */
    EOGenericRecord(String entityName) {
        this.entityName = entityName;
    }

    public EOEditingContext editingContext() {
        return editingContext;
    }

    public Object valueForKey(String key) {
        return values.objectForKey(key);
    }

    public void takeValueForKey(Object value, String key) {
        values.setObjectForKey(value, key);
    }

    public String toString() {
        return entityName + values;
    }
}
