/*
 * Finds and calls methods by name through reflection, whatever their access level. The lookup
 * walks from the object's class up through its superclasses. Every failure during a call,
 * including a method that was not found, reaches the caller as an unchecked RuntimeException.
 */
package com.albetor.sdk.utils;

import java.lang.reflect.Method;

public final class ReflectUtils {

	public static Object invokeMethod(Object o, String methodName) {
        return invokeMethodWithArgs(o, methodName, new Class[] {}, new Object[]{});
	}

    private static Object invokeMethodWithTypes(Object o, String methodName, Class<?>[] parameterTypes) {
        return invokeMethodWithArgs(o, methodName, parameterTypes, new Object[]{});
    }

    /**
     * A null target, a method that was not found (null from findMethod, then a
     * NullPointerException on setAccessible) and exceptions thrown by the invoked method are all
     * wrapped in RuntimeException.
     */
    public static Object invokeMethodWithArgs(Object o, String methodName, Class<?>[] parameterTypes, Object[] args) {
        try {
            Method method = findMethod(o.getClass(), methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(o, args);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Checks the class's declared methods of any access first, then its public methods including
     * inherited ones, then repeats on the superclass. It returns null once a class with no
     * superclass has been checked without a match.
     */
    public static Method findMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) throws Exception {
        try {
            return clazz.getDeclaredMethod(name, parameterTypes);
        } catch(NoSuchMethodException ex) {
            try {
                return clazz.getMethod(name, parameterTypes);
            } catch( NoSuchMethodException ex2) {
                if(clazz.getSuperclass() == null) {
                    return null;
                }
                return findMethod(clazz.getSuperclass(), name, parameterTypes);
            }
        }
    }

}
