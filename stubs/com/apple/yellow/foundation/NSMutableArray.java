// Stand-in for Yellow Box Foundation's NSMutableArray.
package com.apple.yellow.foundation;

public class NSMutableArray extends NSArray {

    public NSMutableArray() {
    }

    public NSMutableArray(NSArray array) {
        super(array);
    }

    /**
     * Null is added too, unlike Foundation, whose arrays cannot hold null.
     */
    public void addObject(Object object) {
        list.add(object);
    }

    public void insertObjectAtIndex(Object object, int index) {
        list.add(index, object);
    }

    public void removeObjectAtIndex(int index) {
        list.remove(index);
    }

    public void removeAllObjects() {
        list.clear();
    }

    public void removeObjectsInArray(NSArray array) {
        list.removeAll(array.list);
    }
}
