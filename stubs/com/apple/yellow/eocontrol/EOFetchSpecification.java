// Stand-in for Yellow Box Enterprise Objects' EOFetchSpecification.
package com.apple.yellow.eocontrol;

import com.apple.yellow.foundation.NSArray;

public class EOFetchSpecification {

    /**
     * These three are final, unlike the Enterprise Objects class, whose entity name, qualifier and
     * sort orderings can be set after it is made.
     */
    private final String entityName;
    private final EOQualifier qualifier;
    private final NSArray sortOrderings;
    private boolean refreshesRefetchedObjects, usesDistinct;

    public EOFetchSpecification(String entityName, EOQualifier qualifier, NSArray sortOrderings) {
        this.entityName = entityName;
        this.qualifier = qualifier;
        this.sortOrderings = sortOrderings;
    }

    public String entityName() {
        return entityName;
    }

    public EOQualifier qualifier() {
        return qualifier;
    }

    public NSArray sortOrderings() {
        return sortOrderings;
    }

    public boolean refreshesRefetchedObjects() {
        return refreshesRefetchedObjects;
    }

    public void setRefreshesRefetchedObjects(boolean flag) {
        refreshesRefetchedObjects = flag;
    }

    public boolean usesDistinct() {
        return usesDistinct;
    }

    public void setUsesDistinct(boolean flag) {
        usesDistinct = flag;
    }
}
