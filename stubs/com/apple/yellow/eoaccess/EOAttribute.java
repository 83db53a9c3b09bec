// Stand-in for Yellow Box Enterprise Objects' EOAttribute: a key and its column.
package com.apple.yellow.eoaccess;

public class EOAttribute {

    private final String name, columnName;

    EOAttribute(String name, String columnName) {
        this.name = name;
        this.columnName = columnName;
    }

    public String name() {
        return name;
    }

    public String columnName() {
        return columnName;
    }
}
