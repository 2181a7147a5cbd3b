/*
 * Reflection helpers: one checks whether a class loads by name, and a builder finds a declared
 * method by name and parameter types, then invokes it.
 */
package com.ixbenex.common;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectionUtils {

    /**
     * True when Class.forName finds the class; finding it also initialises it.
     */
    public static boolean classFound(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Calls a method by name: on the class when setStatic was called, otherwise on the instance
     * given to the constructor.
     */
    public static class MethodBuilder {
        private final Object mInstance;
        private final String mMethodName;
        private Class<?> mClass;
        private boolean mIsStatic;
        private final List<Class<?>> mParamTypes = new ArrayList<Class<?>>();
        private final List<Object> mParams = new ArrayList<Object>();

        public MethodBuilder(Object instance, String methodName) {
            mInstance = instance;
            mMethodName = methodName;
            // With a null instance there is no class until setStatic supplies one, so setStatic
            // must be called before execute.
            mClass = instance != null ? instance.getClass() : null;
        }

        public MethodBuilder setStatic(Class<?> cls) {
            mIsStatic = true;
            mClass = cls;
            return this;
        }

        /**
         * Types and values are kept in call order. The types must match the signature exactly,
         * because getDeclaredMethod compares them precisely: int.class is not Integer.class.
         */
        public MethodBuilder addParam(Class<?> type, Object value) {
            mParamTypes.add(type);
            mParams.add(value);
            return this;
        }

        public Object execute() throws Exception {
            // getDeclaredMethod sees only methods declared on that exact class, not inherited
            // ones, but it does see private ones, which setAccessible then opens.
            Method method = mClass.getDeclaredMethod(mMethodName,
                    mParamTypes.toArray(new Class<?>[mParamTypes.size()]));
            method.setAccessible(true);
            return method.invoke(mIsStatic ? null : mInstance, mParams.toArray());
        }
    }
}
