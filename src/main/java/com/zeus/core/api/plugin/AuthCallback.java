/*
 * A one-method listener that is told only when authentication succeeds; it has no failure method.
 */
package com.zeus.core.api.plugin;

public interface AuthCallback {

    void onAuthSuccess();
}
