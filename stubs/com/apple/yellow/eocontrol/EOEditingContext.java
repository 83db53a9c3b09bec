// Stand-in for Yellow Box Enterprise Objects' EOEditingContext: one object per primary key, over JDBC.
package com.apple.yellow.eocontrol;

import com.apple.yellow.eoaccess.EOAdaptorChannel;
import com.apple.yellow.eoaccess.EOAdaptorContext;
import com.apple.yellow.eoaccess.EOAttribute;
import com.apple.yellow.eoaccess.EOEntity;
import com.apple.yellow.eoaccess.EOModelGroup;
import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSDictionary;
import com.apple.yellow.foundation.NSException;
import com.apple.yellow.foundation.NSMutableArray;
import com.apple.yellow.foundation.NSMutableDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

public class EOEditingContext {

    private final HashMap<EOGlobalID, EOGenericRecord> objects = new HashMap<EOGlobalID, EOGenericRecord>();
    /** The database values of each object, none for an invalidated one. */
    private final HashMap<EOGenericRecord, NSDictionary> snapshots = new HashMap<EOGenericRecord, NSDictionary>();
    private final ArrayList<EOGenericRecord> insertedObjects = new ArrayList<EOGenericRecord>();

    public EOEditingContext() {
        rootObjectStore().editingContexts.add(this);
    }

    public EOObjectStoreCoordinator rootObjectStore() {
        return EOObjectStoreCoordinator.defaultCoordinator();
    }

    static EOEntity entity(String entityName) {
        EOEntity entity = EOModelGroup.defaultGroup().entityNamed(entityName);
        if (entity == null) throw new NSException("EOGeneralAdaptorException", "Entity " + entityName + " is in no model of the default group", null);
        return entity;
    }

    /** The primary key values among these values. */
    private static NSMutableDictionary primaryKey(EOEntity entity, NSDictionary values) {
        NSMutableDictionary primaryKey = new NSMutableDictionary();
        for (int i = 0; i < entity.primaryKeyAttributes().count(); i++) {
            String key = ((EOAttribute) entity.primaryKeyAttributes().objectAtIndex(i)).name();
            primaryKey.setObjectForKey(values.objectForKey(key), key);
        }
        return primaryKey;
    }

    private static EOGlobalID globalID(EOEntity entity, NSDictionary values) {
        return new EOGlobalID(entity.name() + primaryKey(entity, values));
    }

    public EOGlobalID globalIDForObject(EOEnterpriseObject object) {
        return globalID(entity(((EOGenericRecord) object).entityName), ((EOGenericRecord) object).values);
    }

    /** The object takes these database values. */
    private void record(EOGenericRecord object, NSDictionary row) {
        object.values = new NSMutableDictionary(row);
        object.editingContext = this;
        // Snapshots are kept per editing context here, while in EOF the database object holds them
        // for all editing contexts.
        snapshots.put(object, row);
        objects.put(globalIDForObject(object), object);
    }

    /**
     * One object per row; an object already held keeps its values unless the fetch refreshes
     * refetched objects or the object was invalidated.
     */
    public NSArray objectsWithFetchSpecification(EOFetchSpecification fetchSpecification) {
        EOEntity entity = entity(fetchSpecification.entityName());
        EOAdaptorChannel channel = entity.model().databaseContext().adaptorContext().createAdaptorChannel();
        channel.selectAttributes(entity.attributes(), fetchSpecification, false, entity);
        NSMutableArray fetched = new NSMutableArray();
        for (NSDictionary row = channel.fetchRow(); row != null; row = channel.fetchRow()) {
            EOGenericRecord object = objects.get(globalID(entity, row));
            if (object == null) object = new EOGenericRecord(entity.name());
            if (!snapshots.containsKey(object) || fetchSpecification.refreshesRefetchedObjects()) record(object, row);
            fetched.addObject(object);
        }
        channel.closeChannel();
        NSArray sortOrderings = fetchSpecification.sortOrderings();
        return sortOrderings == null ? fetched : EOSortOrdering.sortedArrayUsingKeyOrderArray(fetched, sortOrderings);
    }

    public void insertObject(EOEnterpriseObject object) {
        insertedObjects.add((EOGenericRecord) object);
        ((EOGenericRecord) object).editingContext = this;
    }

    /** The values that differ from the snapshot, a removed one as the null value. */
    private static NSMutableDictionary changes(NSDictionary values, NSDictionary snapshot) {
        NSMutableDictionary changes = new NSMutableDictionary();
        HashSet<Object> keys = new HashSet<Object>();
        for (NSArray each : new NSArray[] { values.allKeys(), snapshot.allKeys() })
            for (int i = 0; i < each.count(); i++) keys.add(each.objectAtIndex(i));
        for (Object key : keys)
            if (!Objects.equals(values.objectForKey(key), snapshot.objectForKey(key)))
                changes.setObjectForKey(values.objectForKey(key) == null ? EONullValue.nullValue() : values.objectForKey(key), key);
        return changes;
    }

    /**
     * Inserts the new objects and updates the changed ones by primary key, in one transaction;
     * the other editing contexts holding them without unsaved changes take the saved values.
     */
    public void saveChanges() {
        ArrayList<EOGenericRecord> saved = new ArrayList<EOGenericRecord>();
        ArrayList<EOAdaptorContext> transactions = new ArrayList<EOAdaptorContext>();
        try {
            for (EOGenericRecord object : insertedObjects) {
                // No primary key is generated, so only the values already set are inserted; EOF
                // assigns missing primary keys to new objects when it saves them.
                channel(object, transactions).insertRow(object.values, entity(object.entityName));
                saved.add(object);
            }
            for (EOGenericRecord object : snapshots.keySet()) {
                NSMutableDictionary changes = changes(object.values, snapshots.get(object));
                if (changes.count() == 0) continue;
                EOEntity entity = entity(object.entityName);
                EOQualifier row = EOQualifier.qualifierToMatchAllValues(primaryKey(entity, snapshots.get(object)));
                channel(object, transactions).updateValuesInRowsDescribedByQualifier(changes, row, entity);
                saved.add(object);
            }
            for (EOAdaptorContext transaction : transactions) transaction.commitTransaction();
        } catch (RuntimeException e) {
            for (EOAdaptorContext transaction : transactions) transaction.rollbackTransaction();
            throw e;
        }
        insertedObjects.clear();
        for (EOGenericRecord object : saved) {
            NSDictionary row = new NSDictionary(object.values);
            record(object, row);
            for (EOEditingContext context : rootObjectStore().editingContexts) {
                EOGenericRecord held = context.objects.get(globalIDForObject(object));
                NSDictionary snapshot = context.snapshots.get(held);
                if (held != null && held != object && (snapshot == null || changes(held.values, snapshot).count() == 0)) context.record(held, row);
            }
        }
    }

    /** A channel of the object's model, within a transaction begun here when none is open. */
    private static EOAdaptorChannel channel(EOGenericRecord object, ArrayList<EOAdaptorContext> transactions) {
        EOAdaptorContext context = entity(object.entityName).model().databaseContext().adaptorContext();
        if (!context.hasOpenTransaction()) {
            context.beginTransaction();
            transactions.add(context);
        }
        return context.createAdaptorChannel();
    }

    /** Forgets the inserted objects and the changes made since the objects were read. */
    public void revert() {
        insertedObjects.clear();
        for (EOGenericRecord object : snapshots.keySet()) object.values = new NSMutableDictionary(snapshots.get(object));
    }

    /** Every editing context forgets those objects' values, so the next fetch reads them again. */
    public void invalidateObjectsWithGlobalIDs(NSArray globalIDs) {
        // Only snapshots are dropped, and the objects keep their values until a fetch records them
        // again, unlike EOF, which turns invalidated objects into faults that are read again when
        // next touched.
        for (EOEditingContext context : rootObjectStore().editingContexts)
            for (int i = 0; i < globalIDs.count(); i++) context.snapshots.remove(context.objects.get(globalIDs.objectAtIndex(i)));
    }
}
