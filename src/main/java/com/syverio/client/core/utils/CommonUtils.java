/*
 * Reflection and map helpers: one copies a map's keys into an array of a given element type, and
 * another checks whether an object's own runtime class declares a method with a given name and
 * parameter types. That check relies on a private lookup that climbs the superclass chain until it
 * finds a declaration.
 */
package com.syverio.client.core.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Map;

public class CommonUtils {


    /**
     * Array.newInstance gives the array the runtime component type passed in rather than Object,
     * so a map with keys "a" and "b" and String.class yields a String[2] in the key set's
     * iteration order; a null or empty map returns null, not an empty array.
     */
    public static final <T, V> T[] getKeysArrayFromMap(
            Map<T, V> params, Class<T> type) {
        T[] paramsNameArray = null;
        if (params != null && params.size() > 0) {
            paramsNameArray = (T[]) Array.newInstance(type, params.size());
            params.keySet().toArray(paramsNameArray);
        }
        return paramsNameArray;
    }

    public void method() {


    }

    /**
     * 检测某类中是否实现了对应的名方法，parameterClzs传的是参数列表对应的类信息
     */
    public static boolean supportMethodInSubClass(Object classInstance,
                                                  String methodName, Class<?>... parameterClzs) {
        // The result is true only when the nearest declaration belongs to the instance's exact
        // runtime class, so a method the class inherits without overriding fails the class-name
        // comparison and gives false.
        boolean result = false;

        if (classInstance != null && methodName != null) {

            Method method = getDeclaredMethod(classInstance, methodName, parameterClzs);
            if (method == null) {
                return false;
            }
            String declaringClass = method.getDeclaringClass().getName();
            if (!declaringClass.equals(classInstance.getClass().getName())) {
                return false;
            }
            String tempName = method.getName();
            if (tempName != null && methodName.equals(tempName)
                    && methodName.equals(tempName)) {
                result = true;
            }
        }
        return result;
    }


    /**
     * An override in a subclass shadows the parent's because the search starts at the runtime
     * class and returns the first match; the loop stops before Object, so methods declared only
     * there give null.
     */
    private static Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterClzs) {
        Method method = null;

        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterClzs);
                return method;
            } catch (Exception e) {
                //这里甚么都不要做！并且这里的异常必须这样写，不能抛出去。
                //如果这里的异常往外抛，则就不会执行clazz = clazz.getSuperClass(),最后就不会进入到父类中了

            }
        }

        return null;
    }
}
