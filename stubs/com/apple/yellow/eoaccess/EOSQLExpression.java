// Stand-in for Yellow Box Enterprise Objects' EOSQLExpression: a statement given as text.
package com.apple.yellow.eoaccess;

public class EOSQLExpression {

    private String statement;

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public String statement() {
        return statement;
    }
}
