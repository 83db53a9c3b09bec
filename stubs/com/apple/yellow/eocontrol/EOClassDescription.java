// Stand-in for Yellow Box Enterprise Objects' EOClassDescription: makes generic records of an entity.
package com.apple.yellow.eocontrol;

import com.apple.yellow.eoaccess.EOModelGroup;

public class EOClassDescription {

    private final String entityName;

    private EOClassDescription(String entityName) {
        this.entityName = entityName;
    }

    /** Null when no model of the default group has that entity. */
    public static EOClassDescription classDescriptionForEntityName(String entityName) {
        return EOModelGroup.defaultGroup().entityNamed(entityName) == null ? null : new EOClassDescription(entityName);
    }

    public EOEnterpriseObject createInstanceWithEditingContext(EOEditingContext editingContext, EOGlobalID globalID) {
        return new EOGenericRecord(entityName);
    }
}
