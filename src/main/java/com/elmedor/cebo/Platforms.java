/*
 * Enumerates three distribution platforms, and nothing in these files uses it.
 */
package com.elmedor.cebo;

public enum Platforms {
    GooglePlay,
    Amazon,
    AmazonTV,
}
