// Stand-in for Yellow Box Enterprise Objects' EOUtilities.
package com.apple.yellow.eoaccess;

import com.apple.yellow.eocontrol.EOEditingContext;
import com.apple.yellow.foundation.NSDictionary;
import com.apple.yellow.foundation.NSException;

public class EOUtilities {

    /** Runs a procedure of the default model group and returns its return values. */
    public static NSDictionary executeStoredProcedureNamed(EOEditingContext editingContext, String name, NSDictionary arguments) {
        EOStoredProcedure procedure = EOModelGroup.defaultGroup().storedProcedureNamed(name);
        if (procedure == null) throw new NSException("EOGeneralAdaptorException", "Stored procedure " + name + " is in no model of the default group", null);
        EOAdaptorChannel channel = procedure.model().databaseContext().adaptorContext().createAdaptorChannel();
        channel.executeStoredProcedure(procedure, arguments);
        return channel.returnValuesForLastStoredProcedureInvocation();
    }
}
