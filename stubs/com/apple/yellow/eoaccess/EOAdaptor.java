// Stand-in for Yellow Box Enterprise Objects' EOAdaptor (JDBC).
package com.apple.yellow.eoaccess;

public class EOAdaptor {

    public Class defaultExpressionClass() {
        return EOSQLExpression.class;
    }
}
