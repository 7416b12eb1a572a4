// Stand-in for PersistentCookieJar's ClearableCookieJar interface, with only the members this
// app calls.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
    void clear();
}
