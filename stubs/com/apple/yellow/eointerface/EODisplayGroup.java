// Stand-in for Yellow Box Enterprise Objects' EODisplayGroup: a list of objects and the selected rows.
package com.apple.yellow.eointerface;

import com.apple.yellow.eocontrol.EODataSource;
import com.apple.yellow.eocontrol.EOEditingContext;
import com.apple.yellow.eocontrol.EOGenericRecord;
import com.apple.yellow.eocontrol.EOKeyValueCoding;
import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSMutableArray;
import com.apple.yellow.foundation.NSSelector;

public class EODisplayGroup {

    private NSArray objects = new NSArray();
    private NSArray selectionIndexes = new NSArray();
    private boolean selectsFirstObjectAfterFetch = true;
    private Object delegate;
    private NSArray localKeys = new NSArray();

    /** Selects the first object unless told otherwise; null empties the group. */
    public void setObjectArray(NSArray array) {
        objects = new NSArray(array);
        setSelectionIndexes(selectsFirstObjectAfterFetch && objects.count() > 0 ? new NSArray(Integer.valueOf(0)) : new NSArray());
    }

    public NSArray allObjects() {
        return objects;
    }

    public NSArray displayedObjects() {
        return objects;
    }

    public NSArray selectionIndexes() {
        return selectionIndexes;
    }

    public NSArray selectedObjects() {
        NSMutableArray selected = new NSMutableArray();
        for (int i = 0; i < selectionIndexes.count(); i++)
            selected.addObject(objects.objectAtIndex(((Number) selectionIndexes.objectAtIndex(i)).intValue()));
        return selected;
    }

    /** False for an index out of the objects; else tells the delegate displayGroupDidChangeSelection where it has it. */
    public boolean setSelectionIndexes(NSArray indexes) {
        for (int i = 0; i < indexes.count(); i++)
            if (((Number) indexes.objectAtIndex(i)).intValue() >= objects.count()) return false;
        selectionIndexes = indexes;
        NSSelector didChange = new NSSelector("displayGroupDidChangeSelection", new Class[] { EODisplayGroup.class });
        if (delegate != null && didChange.implementedByObject(delegate)) didChange.invoke(delegate, this);
        return true;
    }

    public boolean setSelectedObjectValue(Object value, String key) {
        if (selectionIndexes.count() == 0) return false;
        ((EOKeyValueCoding) selectedObjects().objectAtIndex(0)).takeValueForKey(value, key);
        return true;
    }

    /** Shows the object at that index and selects it. */
    public void insertObjectAtIndex(Object object, int index) {
        NSMutableArray inserted = new NSMutableArray(objects);
        inserted.insertObjectAtIndex(object, index);
        objects = inserted;
        setSelectionIndexes(new NSArray(Integer.valueOf(index)));
    }

    public void setSelectsFirstObjectAfterFetch(boolean flag) {
        selectsFirstObjectAfterFetch = flag;
    }

    public void setDelegate(Object delegate) {
        this.delegate = delegate;
    }

    public void redisplay() {
    }

    /** The editing context of the objects shown, a new one when there are none. */
    public EODataSource dataSource() {
        return new EODataSource(objects.count() > 0 ? ((EOGenericRecord) objects.objectAtIndex(0)).editingContext() : new EOEditingContext());
    }

    /** The keys printed for each row on the console. */
    public NSArray localKeys() {
        return localKeys;
    }

    public void setLocalKeys(NSArray keys) {
        localKeys = keys;
    }
}
