// Part of the stand-in for the game's C++ core (stubs/native/ceboandroid.c): where the stand-in
// records the callbacks the Java side makes into the core, for the tests and the start to read.
package com.elmedor.cebo.nativecore;

import java.util.ArrayList;
import java.util.List;

public class NativeCalls {

    private static final List<String> names = new ArrayList<>();
    private static final List<Object[]> args = new ArrayList<>();

    public static synchronized void record(String name, Object[] callArgs) {
        names.add(name);
        args.add(callArgs == null ? new Object[0] : callArgs);
    }

    /** The argument arrays of each recorded call with that name, oldest first. */
    public static synchronized List<Object[]> of(String name) {
        List<Object[]> result = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(name)) {
                result.add(args.get(i));
            }
        }
        return result;
    }

    /** Every recorded call's name, oldest first. */
    public static synchronized List<String> names() {
        return new ArrayList<>(names);
    }

    public static synchronized void clear() {
        names.clear();
        args.clear();
    }
}
