// Stand-in for Yellow Box Enterprise Objects' EOAdaptorChannel: SQL over JDBC, values as parameters.
package com.apple.yellow.eoaccess;

import com.apple.yellow.eocontrol.EOFetchSpecification;
import com.apple.yellow.eocontrol.EONullValue;
import com.apple.yellow.eocontrol.EOQualifier;
import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSData;
import com.apple.yellow.foundation.NSDate;
import com.apple.yellow.foundation.NSDictionary;
import com.apple.yellow.foundation.NSException;
import com.apple.yellow.foundation.NSGregorianDate;
import com.apple.yellow.foundation.NSMutableDictionary;

import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

/** Numbers, text, dates (NSGregorianDate), binary data (NSData) and null map both ways. */
public class EOAdaptorChannel {

    private final EOAdaptorContext context;
    private boolean open;
    private ResultSet rows;
    private NSArray attributesToFetch;

    EOAdaptorChannel(EOAdaptorContext context) {
        this.context = context;
    }

    static NSException exception(SQLException e) {
        return new NSException("EOGeneralAdaptorException", e.getMessage(), null);
    }

    /**
     * Only sets a flag, which no other method here checks; the real channel connects to the
     * database when it is opened.
     */
    public void openChannel() {
        open = true;
    }

    public void closeChannel() {
        open = false;
        closeRows();
    }

    public boolean isOpen() {
        return open;
    }

    private void closeRows() {
        try {
            if (rows != null) rows.getStatement().close();
        } catch (SQLException e) {
        }
        rows = null;
    }

    /** Runs the statement with its parameters; the rows of a query are then read by fetchRow. */
    private int execute(String sql, List<Object> parameters) {
        closeRows();
        try {
            PreparedStatement statement = context.connection().prepareStatement(sql);
            for (int i = 0; i < parameters.size(); i++) {
                Object value = parameters.get(i);
                if (value instanceof NSDate) value = new Timestamp(((NSDate) value).javaDate().getTime());
                else if (value instanceof NSData) value = ((NSData) value).bytes();
                else if (value instanceof EONullValue) value = null;
                statement.setObject(i + 1, value);
            }
            if (statement.execute()) {
                rows = statement.getResultSet();
                return 0;
            }
            int count = statement.getUpdateCount();
            statement.close();
            return count;
        } catch (SQLException e) {
            throw exception(e);
        }
    }

    public void evaluateExpression(EOSQLExpression expression) {
        execute(expression.statement(), new ArrayList<Object>());
    }

    public void setAttributesToFetch(NSArray attributes) {
        attributesToFetch = attributes;
    }

    /** The next row, keyed by the names of the attributes to fetch in column order; null at the end. */
    public NSDictionary fetchRow() {
        try {
            if (rows == null || !rows.next()) {
                closeRows();
                return null;
            }
            NSMutableDictionary row = new NSMutableDictionary();
            for (int i = 0; i < attributesToFetch.count(); i++) {
                Object value = rows.getObject(i + 1);
                if (value instanceof Date) value = new NSGregorianDate((Date) value);
                else if (value instanceof byte[]) value = new NSData((byte[]) value);
                else if (value instanceof Blob) value = new NSData(((Blob) value).getBytes(1, (int) ((Blob) value).length()));
                row.setObjectForKey(value, ((EOAttribute) attributesToFetch.objectAtIndex(i)).name());
            }
            return row;
        } catch (SQLException e) {
            throw exception(e);
        }
    }

    private static String where(EOQualifier qualifier, EOEntity entity, List<Object> parameters) {
        return qualifier == null ? "" : " WHERE " + qualifier.sqlString(entity, parameters);
    }

    /**
     * The lock flag is ignored and no ORDER BY is built from the sort orderings, unlike the real
     * adaptor, which adds both to the SELECT; here the editing context sorts the fetched objects.
     */
    public void selectAttributes(NSArray attributes, EOFetchSpecification fetchSpecification, boolean lock, EOEntity entity) {
        StringJoiner columns = new StringJoiner(", ");
        for (int i = 0; i < attributes.count(); i++) columns.add(((EOAttribute) attributes.objectAtIndex(i)).columnName());
        ArrayList<Object> parameters = new ArrayList<Object>();
        String select = "SELECT " + (fetchSpecification.usesDistinct() ? "DISTINCT " : "") + columns + " FROM " + entity.externalName();
        execute(select + where(fetchSpecification.qualifier(), entity, parameters), parameters);
        setAttributesToFetch(attributes);
    }

    public void insertRow(NSDictionary row, EOEntity entity) {
        StringJoiner columns = new StringJoiner(", ", " (", ")"), marks = new StringJoiner(", ", " VALUES (", ")");
        ArrayList<Object> parameters = new ArrayList<Object>();
        NSArray keys = row.allKeys();
        for (int i = 0; i < keys.count(); i++) {
            columns.add(entity.attributeNamed((String) keys.objectAtIndex(i)).columnName());
            marks.add("?");
            parameters.add(row.objectForKey(keys.objectAtIndex(i)));
        }
        execute("INSERT INTO " + entity.externalName() + columns + marks, parameters);
    }

    public int updateValuesInRowsDescribedByQualifier(NSDictionary values, EOQualifier qualifier, EOEntity entity) {
        StringJoiner assignments = new StringJoiner(", ");
        ArrayList<Object> parameters = new ArrayList<Object>();
        NSArray keys = values.allKeys();
        for (int i = 0; i < keys.count(); i++) {
            assignments.add(entity.attributeNamed((String) keys.objectAtIndex(i)).columnName() + " = ?");
            parameters.add(values.objectForKey(keys.objectAtIndex(i)));
        }
        return execute("UPDATE " + entity.externalName() + " SET " + assignments + where(qualifier, entity, parameters), parameters);
    }

    public int deleteRowsDescribedByQualifier(EOQualifier qualifier, EOEntity entity) {
        ArrayList<Object> parameters = new ArrayList<Object>();
        return execute("DELETE FROM " + entity.externalName() + where(qualifier, entity, parameters), parameters);
    }

    /** Calls the procedure with its arguments taken by name from values. */
    public void executeStoredProcedure(EOStoredProcedure procedure, NSDictionary values) {
        StringJoiner marks = new StringJoiner(", ", "CALL " + procedure.externalName() + "(", ")");
        ArrayList<Object> parameters = new ArrayList<Object>();
        for (String argument : procedure.argumentNames()) {
            marks.add("?");
            parameters.add(values.objectForKey(argument));
        }
        execute(marks.toString(), parameters);
        closeRows();
    }

    /** The procedures of the model return no values. */
    public NSDictionary returnValuesForLastStoredProcedureInvocation() {
        // Always empty in this stub, while the real channel gives the output values of the
        // procedure just run.
        return new NSDictionary();
    }
}
