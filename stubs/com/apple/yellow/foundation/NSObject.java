// Stand-in for Yellow Box Foundation's NSObject: key-value coding by reflection.
package com.apple.yellow.foundation;

import java.lang.reflect.Field;

public class NSObject {

    /** The value of the public getter named key, else of the field named key. */
    public Object valueForKey(String key) {
        try {
            return getClass().getMethod(key).invoke(this);
        } catch (Exception e) {
            try {
                return field(getClass(), key).get(this);
            } catch (Exception ex) {
                throw new NSException("NSUnknownKeyException", getClass().getName() + " has no key " + key, null);
            }
        }
    }

    public void takeValueForKey(Object value, String key) {
        takeValueForKey(this, value, key);
    }

    /** Sets the target's field named key, whatever its visibility, inherited ones included. */
    public static void takeValueForKey(Object target, Object value, String key) {
        try {
            field(target.getClass(), key).set(target, value);
        } catch (Exception e) {
            throw new NSException("NSUnknownKeyException", target.getClass().getName() + " has no key " + key, null);
        }
    }

    private static Field field(Class type, String key) throws NoSuchFieldException {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(key);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(key);
    }
}
