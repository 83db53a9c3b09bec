// Stand-in for Yellow Box Enterprise Objects' EOStoredProcedure: a database procedure and its arguments.
package com.apple.yellow.eoaccess;

import java.util.Properties;

public class EOStoredProcedure {

    private final EOModel model;
    private final String name, externalName;
    private final String[] argumentNames;

    /** name.call (the database's name) and name.arguments (keys, in call order). */
    EOStoredProcedure(EOModel model, String name, Properties properties) {
        this.model = model;
        this.name = name;
        externalName = properties.getProperty(name + ".call");
        argumentNames = EOModel.words(properties.getProperty(name + ".arguments"));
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

    String[] argumentNames() {
        return argumentNames;
    }
}
