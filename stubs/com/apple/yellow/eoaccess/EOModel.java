// Stand-in for Yellow Box Enterprise Objects' EOModel, read from a properties file.
package com.apple.yellow.eoaccess;

import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSDictionary;
import com.apple.yellow.foundation.NSException;
import com.apple.yellow.foundation.NSMutableArray;
import com.apple.yellow.foundation.NSMutableDictionary;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.Function;

public class EOModel {

    private final String name;
    private final NSMutableArray entities = new NSMutableArray();
    private final NSMutableArray storedProcedures = new NSMutableArray();
    private NSDictionary connectionDictionary;
    private final NSDictionary userInfo;
    private EODatabaseContext databaseContext;

    /** Entities, stored procedures, connection dictionary (connection.*) and user info (userInfo.*). */
    EOModel(File file) {
        // A flat properties file is read here, while a real model is read from property lists that
        // describe its entities, attributes and relationships.
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            properties.load(reader);
        } catch (Exception e) {
            throw new NSException("EOModelException", file + ": " + e, null);
        }
        name = file.getName().replaceFirst("\\.eomodel$", "");
        for (String entity : words(properties.getProperty("entities"))) entities.addObject(new EOEntity(this, entity, properties));
        for (String procedure : words(properties.getProperty("procedures"))) storedProcedures.addObject(new EOStoredProcedure(this, procedure, properties));
        connectionDictionary = entries(properties, "connection.");
        NSDictionary info = entries(properties, "userInfo.");
        userInfo = info.count() == 0 ? null : info;
    }

    static String[] words(String text) {
        return text == null || text.isBlank() ? new String[0] : text.trim().split("\\s+");
    }

    private static NSDictionary entries(Properties properties, String prefix) {
        NSMutableDictionary entries = new NSMutableDictionary();
        for (String key : properties.stringPropertyNames())
            if (key.startsWith(prefix)) entries.setObjectForKey(properties.getProperty(key), key.substring(prefix.length()));
        return entries;
    }

    public String name() {
        return name;
    }

    public NSArray entities() {
        return entities;
    }

    /** The element whose name is name, else null. */
    static <T> T named(NSArray elements, String name, Function<T, String> nameOf) {
        for (int i = 0; i < elements.count(); i++)
            if (nameOf.apply((T) elements.objectAtIndex(i)).equals(name)) return (T) elements.objectAtIndex(i);
        return null;
    }

    public EOEntity entityNamed(String entityName) {
        return named(entities, entityName, EOEntity::name);
    }

    public EOStoredProcedure storedProcedureNamed(String procedureName) {
        return named(storedProcedures, procedureName, EOStoredProcedure::name);
    }

    public NSDictionary connectionDictionary() {
        return connectionDictionary;
    }

    public void setConnectionDictionary(NSDictionary connectionDictionary) {
        this.connectionDictionary = connectionDictionary;
    }

    public NSDictionary userInfo() {
        return userInfo;
    }

    /** The model's one database context, shared by every editing context. */
    public EODatabaseContext databaseContext() {
        if (databaseContext == null) databaseContext = new EODatabaseContext(this);
        return databaseContext;
    }
}
