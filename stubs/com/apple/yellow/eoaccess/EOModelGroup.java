// Stand-in for Yellow Box Enterprise Objects' EOModelGroup: every Resources/*.eomodel of the bundle.
package com.apple.yellow.eoaccess;

import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSBundle;
import com.apple.yellow.foundation.NSMutableArray;

import java.io.File;
import java.util.Arrays;

public class EOModelGroup {

    private static EOModelGroup defaultGroup;

    private final NSMutableArray models = new NSMutableArray();

    public static EOModelGroup defaultGroup() {
        if (defaultGroup == null) {
            defaultGroup = new EOModelGroup();
            // Only the main bundle's Resources folder is searched, unlike EOF, whose default group
            // takes models from every loaded bundle, frameworks included.
            File[] files = new File(NSBundle.mainBundle().bundlePath(), "Resources").listFiles((folder, name) -> name.endsWith(".eomodel"));
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) defaultGroup.models.addObject(new EOModel(file));
            }
        }
        return defaultGroup;
    }

    public NSArray models() {
        return models;
    }

    public EOModel modelNamed(String name) {
        return EOModel.named(models, name, EOModel::name);
    }

    public EOEntity entityNamed(String name) {
        for (int i = 0; i < models.count(); i++) {
            EOEntity entity = ((EOModel) models.objectAtIndex(i)).entityNamed(name);
            if (entity != null) return entity;
        }
        return null;
    }

    public EOStoredProcedure storedProcedureNamed(String name) {
        for (int i = 0; i < models.count(); i++) {
            EOStoredProcedure procedure = ((EOModel) models.objectAtIndex(i)).storedProcedureNamed(name);
            if (procedure != null) return procedure;
        }
        return null;
    }
}
