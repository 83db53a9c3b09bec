// Stand-in for Yellow Box Enterprise Objects' EOEntity: a table and its attributes.
package com.apple.yellow.eoaccess;

import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSMutableArray;

import java.util.Properties;

public class EOEntity {

    private final EOModel model;
    private final String name, externalName;
    private final NSMutableArray attributes = new NSMutableArray();
    private final NSMutableArray primaryKeyAttributes = new NSMutableArray();

    /** name.table, name.attributes ("key:COLUMN" words) and name.primaryKey (keys). */
    EOEntity(EOModel model, String name, Properties properties) {
        // The entity is read from properties here, whereas the Enterprise Objects class reads it
        // from its model file's property list.
        this.model = model;
        this.name = name;
        externalName = properties.getProperty(name + ".table");
        for (String attribute : EOModel.words(properties.getProperty(name + ".attributes"))) {
            String[] keyAndColumn = attribute.split(":");
            attributes.addObject(new EOAttribute(keyAndColumn[0], keyAndColumn[1]));
        }
        for (String key : EOModel.words(properties.getProperty(name + ".primaryKey"))) primaryKeyAttributes.addObject(attributeNamed(key));
    }

    public String name() {
        return name;
    }

    public String externalName() {
        return externalName;
    }

    public EOModel model() {
        return model;
    }

    public NSArray attributes() {
        return attributes;
    }

    public EOAttribute attributeNamed(String key) {
        return EOModel.named(attributes, key, EOAttribute::name);
    }

    public NSArray primaryKeyAttributes() {
        return primaryKeyAttributes;
    }
}
