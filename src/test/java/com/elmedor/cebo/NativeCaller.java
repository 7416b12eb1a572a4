package com.elmedor.cebo;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Plays the native core: calls a Utils method of the started game by its name, as JNI does. */
final class NativeCaller {

    static Object call(String name, Object... args) throws Exception {
        Utils utils = ((TouchApplication) RuntimeEnvironment.getApplication()).getUtils();
        for (Method method : Utils.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                try {
                    return method.invoke(utils, args);
                } catch (InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
