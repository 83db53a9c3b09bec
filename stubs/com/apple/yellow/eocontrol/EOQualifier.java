// Stand-in for Yellow Box Enterprise Objects' EOQualifier: "key op value" terms turned into SQL.
package com.apple.yellow.eocontrol;

import com.apple.yellow.eoaccess.EOAttribute;
import com.apple.yellow.eoaccess.EOEntity;
import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSDictionary;
import com.apple.yellow.foundation.NSException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EOQualifier {

    /**
     * Keys match only single words, so dotted key paths and "not", both of which EOF's qualifier
     * format accepts, end in NSInvalidArgumentException here.
     */
    private static final Pattern TOKEN = Pattern.compile("\\s*(\\(|\\)|%@|'[^']*'|\"[^\"]*\"|-?\\d+(?:\\.\\d+)?|<>|[<>!]=|[=<>]|\\w+)");

    /** "and", "or", or the comparison of key with value. */
    private final String operator;
    private final String key;
    private final Object value;
    private final List<EOQualifier> qualifiers;

    private EOQualifier(String operator, String key, Object value, List<EOQualifier> qualifiers) {
        this.operator = operator;
        this.key = key;
        this.value = value;
        this.qualifiers = qualifiers;
    }

    /**
     * Operators =, !=, <>, <, >, <=, >=, like, caseInsensitiveLike (wildcards * and ?); values are
     * numbers, quoted strings, nil or null, or %@ taken in order from arguments.
     */
    public static EOQualifier qualifierWithQualifierFormat(String format, NSArray arguments) {
        return new Format(format, arguments).qualifier();
    }

    /** Each key equal to its value. */
    public static EOQualifier qualifierToMatchAllValues(NSDictionary values) {
        ArrayList<EOQualifier> terms = new ArrayList<EOQualifier>();
        NSArray keys = values.allKeys();
        for (int i = 0; i < keys.count(); i++) terms.add(new EOQualifier("=", (String) keys.objectAtIndex(i), values.objectForKey(keys.objectAtIndex(i)), null));
        return new EOQualifier("and", null, null, terms);
    }

    /** The SQL condition on the entity's columns; its values are added to parameters. */
    public String sqlString(EOEntity entity, List<Object> parameters) {
        // EOF's EOQualifier in EOControl generates no SQL; in EOF that is done from the qualifier
        // by EOAccess's EOSQLExpression.
        if (qualifiers != null) {
            StringJoiner sql = new StringJoiner(" " + operator.toUpperCase() + " ", "(", ")");
            for (EOQualifier qualifier : qualifiers) sql.add(qualifier.sqlString(entity, parameters));
            return sql.toString();
        }
        EOAttribute attribute = entity.attributeNamed(key);
        if (attribute == null) throw new NSException("EOGeneralAdaptorException", "Entity " + entity.name() + " has no attribute named " + key, null);
        String column = attribute.columnName();
        boolean different = operator.equals("!=") || operator.equals("<>");
        if (value == null) return column + (different ? " IS NOT NULL" : " IS NULL");
        if (operator.equalsIgnoreCase("like") || operator.equalsIgnoreCase("caseInsensitiveLike")) {
            parameters.add(value.toString().replace('*', '%').replace('?', '_'));
            return operator.equalsIgnoreCase("like") ? column + " LIKE ?" : "UPPER(" + column + ") LIKE UPPER(?)";
        }
        parameters.add(value);
        return column + " " + (different ? "<>" : operator) + " ?";
    }

    private static class Format {

        private final ArrayList<String> tokens = new ArrayList<String>();
        private final NSArray arguments;
        private final String format;
        private int position, argument;

        Format(String format, NSArray arguments) {
            this.format = format;
            this.arguments = arguments;
            Matcher token = TOKEN.matcher(format);
            int end = 0;
            while (token.find() && token.start() == end) {
                tokens.add(token.group(1));
                end = token.end();
            }
            if (!format.substring(end).trim().isEmpty()) throw error();
        }

        NSException error() {
            return new NSException("NSInvalidArgumentException", "Bad qualifier format: " + format, null);
        }

        EOQualifier qualifier() {
            EOQualifier qualifier = terms("or");
            if (position != tokens.size()) throw error();
            return qualifier;
        }

        /** Terms joined by operator: "or" joins "and" terms, "and" joins comparisons. */
        private EOQualifier terms(String operator) {
            ArrayList<EOQualifier> terms = new ArrayList<EOQualifier>();
            do terms.add(operator.equals("or") ? terms("and") : term()); while (accept(operator));
            return terms.size() == 1 ? terms.get(0) : new EOQualifier(operator, null, null, terms);
        }

        private EOQualifier term() {
            if (accept("(")) {
                EOQualifier qualifier = terms("or");
                if (!accept(")")) throw error();
                return qualifier;
            }
            String key = next();
            return new EOQualifier(next(), key, value(next()), null);
        }

        private boolean accept(String token) {
            if (position == tokens.size() || !tokens.get(position).equalsIgnoreCase(token)) return false;
            position++;
            return true;
        }

        private String next() {
            if (position == tokens.size()) throw error();
            return tokens.get(position++);
        }

        private Object value(String token) {
            if (token.equals("%@")) return arguments.objectAtIndex(argument++);
            if (token.startsWith("'") || token.startsWith("\"")) return token.substring(1, token.length() - 1);
            if (token.equalsIgnoreCase("nil") || token.equalsIgnoreCase("null")) return null;
            if (Character.isDigit(token.charAt(token.length() - 1))) return new BigDecimal(token);
            throw error();
        }
    }
}
