/*
 * Base class that holds the application through a weak reference, so holding it does not keep the
 * application reachable.
 */
package com.elmedor.cebo;

import java.lang.ref.WeakReference;

public class AppSingleEntity<T extends CEBOApplication> {
    protected WeakReference<T> app;
    AppSingleEntity(final T app) {
        this.app = new WeakReference<>(app);
    }
}
