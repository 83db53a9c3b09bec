// Stand-in for Yellow Box Foundation's NSSelector: a method found by exact name and parameter types.
package com.apple.yellow.foundation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Finds public methods only, by exact parameter types, afresh on each call; checked exceptions the
 * method throws come back wrapped in an NSException.
 */
public class NSSelector extends NSObject {

    private final String name;
    private final Class[] parameterTypes;

    public NSSelector(String name, Class[] parameterTypes) {
        this.name = name;
        this.parameterTypes = parameterTypes == null ? new Class[0] : parameterTypes;
    }

    private Method method(Object target) throws NoSuchMethodException {
        Method method = target.getClass().getMethod(name, parameterTypes);
        method.setAccessible(true);
        return method;
    }

    public boolean implementedByObject(Object target) {
        try {
            return method(target) != null;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /** Calls the method on target; what the method throws is thrown on. */
    public Object invoke(Object target, Object... arguments) {
        try {
            return method(target).invoke(target, arguments);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw new NSException("NSInvalidArgumentException", e.getCause().toString(), null);
        } catch (Exception e) {
            throw new NSException("NSInvalidArgumentException", e.toString(), null);
        }
    }
}
