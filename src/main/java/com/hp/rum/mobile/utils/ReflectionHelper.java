/*
 * Reads fields and invokes methods on an object by name through reflection, logging each failure
 * through RLog and returning null instead of throwing. runMethodReflection picks its target with
 * getMethod, which compares the runtime classes of the supplied arguments with each candidate's
 * parameter types after getType maps primitive types to their wrapper class names, and then
 * invokes it. The two field readers differ in lookup: getDeclaredField sees a field of any access
 * declared by the object's own class, getField only public fields, including inherited ones.
 */
package com.hp.rum.mobile.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The purpose of this class is to provide easy access to reflection methods / variables.
 */
public class ReflectionHelper {

    /**
     * Only methods declared by the object's runtime class are candidates, so inherited methods are
     * never found. A null return means either a null result or any failure, including no matching
     * method or an exception thrown by the target.
     */
    public static Object runMethodReflection(String methodName, Object callingObject, Object... args) {
        try {
            RLog.log('d', "trying to run method: %s", methodName);
            Method method = ReflectionHelper.getMethod(methodName, callingObject, args);
            Object returnValue = method.invoke(callingObject, args);
            RLog.log('d', "successfully ran method: %s, the return value is: %s", methodName, returnValue != null ? returnValue.toString() : "null");
            return returnValue;

        } catch (Throwable e) {
            // Catching Throwable also covers the NullPointerException that getMethod raises for a
            // null argument and the wrapped exceptions that invoke throws.
            RLog.logErrorWithException(e, "Error occurred while trying to invoke method: %s using reflection", methodName);
        }
        return null;
    }

    /**
     * Looks only at the exact runtime class, not superclasses; setAccessible lets private fields
     * be read.
     */
    public static Object getDeclaredField(String fieldName, Object callingObject) {
        Object field = null;
        try {
            Class<?> aClass = callingObject.getClass();
            Field declaredField = aClass.getDeclaredField(fieldName);
            declaredField.setAccessible(true);
            field = declaredField.get(callingObject);
        } catch (Throwable e) {
            RLog.logErrorWithException(e, "Error while trying to get field %s from object %s", fieldName, callingObject.getClass().getName());
        }
        return field;
    }

    public static Object getField(String fieldName, Object callingObject) {
        Object field = null;
        try {
            Class<?> aClass = callingObject.getClass();
            // getField resolves public fields only, but it also searches superclasses and
            // interfaces.
            Field publicField = aClass.getField(fieldName);
            publicField.setAccessible(true);
            field = publicField.get(callingObject);
        } catch (Throwable e) {
            RLog.logErrorWithException(e, "Error while trying to get field %s from object %s", fieldName, callingObject.getClass().getName());
        }
        return field;
    }

    /**
     * Picks the first declared method whose name, argument count and argument types match.
     */
    private static Method getMethod(String methodName, Object callingObject, Object... args) throws NoSuchMethodException {
        Method[] methods = callingObject.getClass().getDeclaredMethods();

        // A null varargs array is treated as zero arguments, so it can match only a no-parameter
        // method.
        int argsLen = args == null ? 0 : args.length;
        methods:
        for (Method method : methods) {
            if (method.getName().equals(methodName)) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                int paramLen = parameterTypes == null ? 0 : parameterTypes.length;

                // Overloads with a different parameter count are skipped before any type
                // comparison.
                if (paramLen == argsLen) {
                    if (paramLen == 0) return method;

                    for (int i = 0; i < parameterTypes.length; i++) {
                        String leftType = getType(parameterTypes[i]);
                        // The argument's runtime class must match the parameter type name exactly,
                        // so an ArrayList argument does not match a List parameter. A null
                        // argument throws here.
                        String rightType = getType(args[i].getClass());
                        // On the first mismatching position the labeled continue abandons this
                        // candidate and moves to the next declared method.
                        if (!leftType.equals(rightType)) continue methods;
                    }
                    // Declaration order decides which overload wins when several match, and that
                    // order is not specified by reflection.
                    return method;
                }
            }
        }
        throw new NoSuchMethodException("there is no method by that name with these arguments");
    }

    /**
     * Maps a primitive Class to its wrapper's name so that a declared int parameter and a boxed
     * Integer argument compare equal: both give "java.lang.Integer".
     */
    private static String getType(Class<?> clz) {
        String classType;

        if (clz.isPrimitive()) {
            switch (clz.getName()) {
                case "byte":
                    classType = Byte.class.getName();
                    break;
                case "short":
                    classType = Short.class.getName();
                    break;
                case "int":
                    classType = Integer.class.getName();
                    break;
                case "long":
                    classType = Long.class.getName();
                    break;
                case "float":
                    classType = Float.class.getName();
                    break;
                case "double":
                    classType = Double.class.getName();
                    break;
                case "boolean":
                    classType = Boolean.class.getName();
                    break;
                case "char":
                    classType = Character.class.getName();
                    break;
                // void is also a primitive Class and is the only one that reaches this branch.
                default:
                    throw new ClassCastException(clz.getName() + " is primitive, but doesn't match any of the known primitives");
            }
        } else
            classType = clz.getName();
        return classType;
    }
}
