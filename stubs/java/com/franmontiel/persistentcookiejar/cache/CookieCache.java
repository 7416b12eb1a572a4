// Stand-in for PersistentCookieJar's CookieCache interface, with only the members this app
// calls. Its iterator must support remove().
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {
    void addAll(Collection<Cookie> cookies);

    void clear();
}
