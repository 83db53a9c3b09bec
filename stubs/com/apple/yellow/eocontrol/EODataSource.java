// Stand-in for Yellow Box Enterprise Objects' EODataSource: the editing context of a display group's objects.
package com.apple.yellow.eocontrol;

public class EODataSource {

    private final EOEditingContext editingContext;

    public EODataSource(EOEditingContext editingContext) {
        this.editingContext = editingContext;
    }

    public EOEditingContext editingContext() {
        return editingContext;
    }
}
