/*
 * A Runnable whose run does nothing, for callers that need a no-op task.
 */
package com.syrira.syriraSDK.tasks;

public final class EmptyTask implements Runnable {

    @Override
    public void run() {
    }

}
