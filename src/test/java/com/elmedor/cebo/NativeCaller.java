package com.elmedor.cebo;

import com.elmedor.cebo.start.GameStart;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Plays the native core: starts the game, fetches a worker, and calls its (often private) methods
 * by name as JNI does.
 */
final class NativeCaller {

    /** The game started from the launcher, then the worker the native core asks for by id. */
    static NativeInvoker launchAndGet(String workerId) throws Exception {
        // Launches on every call, so each worker comes from a freshly started game.
        GameStart.launch();
        return ((TouchApplication) RuntimeEnvironment.getApplication()).getWorker(workerId);
    }

    /** A method of the started game's Utils. */
    static Object callUtils(String name, Object... args) throws Exception {
        return call(((TouchApplication) RuntimeEnvironment.getApplication()).getUtils(), name, args);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        // A Class target selects its static methods, which are invoked with a null receiver.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            // The first method matching the name and argument count wins; overloads of equal arity
            // are not told apart.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                try {
                    return method.invoke(target instanceof Class ? null : target, args);
                } catch (InvocationTargetException e) {
                    // Unwrapped so the caller sees the method's own exception; a thrown Error
                    // stays wrapped.
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    static Object field(Object target, String name) throws Exception {
        // Looks only at the runtime class, not its superclasses.
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
