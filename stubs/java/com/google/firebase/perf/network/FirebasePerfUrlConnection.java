// Stand-in for Firebase Performance's FirebasePerfUrlConnection class, with only the members
// this app calls. Nothing is measured: the connection is handed back as it is.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
