// Stand-in for Yellow Box Enterprise Objects' EODatabaseContext: one per model.
package com.apple.yellow.eoaccess;

public class EODatabaseContext {

    private final EOAdaptorContext adaptorContext;

    EODatabaseContext(EOModel model) {
        adaptorContext = new EOAdaptorContext(model);
    }

    public EOAdaptorContext adaptorContext() {
        return adaptorContext;
    }
}
