package com.elmedor.cebo;

/**
 * Logging calls that accept a tag and message but do nothing.
 */
public class Logger {
    public static void d(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }
}
