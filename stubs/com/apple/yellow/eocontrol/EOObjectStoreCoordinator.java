// Stand-in for Yellow Box Enterprise Objects' EOObjectStoreCoordinator: the editing contexts sharing the database.
package com.apple.yellow.eocontrol;

import com.apple.yellow.eoaccess.EODatabaseContext;

import java.util.ArrayList;

public class EOObjectStoreCoordinator {

    private static final EOObjectStoreCoordinator defaultCoordinator = new EOObjectStoreCoordinator();

    final ArrayList<EOEditingContext> editingContexts = new ArrayList<EOEditingContext>();

    public static EOObjectStoreCoordinator defaultCoordinator() {
        return defaultCoordinator;
    }

    /** The database context of the model that holds the fetched entity. */
    public EODatabaseContext objectStoreForFetchSpecification(EOFetchSpecification fetchSpecification) {
        return EOEditingContext.entity(fetchSpecification.entityName()).model().databaseContext();
    }
}
