// Stand-in for Yellow Box Enterprise Objects' EOAdaptorContext: the model's JDBC connection and transaction.
package com.apple.yellow.eoaccess;

import com.apple.yellow.foundation.NSDictionary;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Enterprise Objects makes this class abstract, with a concrete subclass from each adaptor; this
 * stub is concrete and opens its own JDBC connection on first use, from the model's connection
 * dictionary.
 */
public class EOAdaptorContext {

    private final EOModel model;
    private final EOAdaptor adaptor = new EOAdaptor();
    private Connection connection;
    private boolean transaction;

    EOAdaptorContext(EOModel model) {
        this.model = model;
    }

    public EOAdaptor adaptor() {
        return adaptor;
    }

    public EOAdaptorChannel createAdaptorChannel() {
        return new EOAdaptorChannel(this);
    }

    /** Opened from the model's connection dictionary: URL, userName or username, password. */
    Connection connection() {
        if (connection == null) {
            NSDictionary dictionary = model.connectionDictionary();
            Object user = dictionary.objectForKey("userName") != null ? dictionary.objectForKey("userName") : dictionary.objectForKey("username");
            try {
                connection = DriverManager.getConnection((String) dictionary.objectForKey("URL"), (String) user, (String) dictionary.objectForKey("password"));
            } catch (SQLException e) {
                throw EOAdaptorChannel.exception(e);
            }
        }
        return connection;
    }

    public boolean hasOpenTransaction() {
        return transaction;
    }

    public void beginTransaction() {
        try {
            connection().setAutoCommit(false);
            transaction = true;
        } catch (SQLException e) {
            throw EOAdaptorChannel.exception(e);
        }
    }

    public void commitTransaction() {
        endTransaction(true);
    }

    public void rollbackTransaction() {
        endTransaction(false);
    }

    private void endTransaction(boolean commit) {
        try {
            if (commit) connection().commit();
            else connection().rollback();
            connection().setAutoCommit(true);
            transaction = false;
        } catch (SQLException e) {
            throw EOAdaptorChannel.exception(e);
        }
    }
}
