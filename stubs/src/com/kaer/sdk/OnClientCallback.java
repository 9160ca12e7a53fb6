/** Stand-in for the Kaer reader SDK (com.kaer.sdk): read progress and server-link callbacks, called on the reading thread. */
package com.kaer.sdk;

public interface OnClientCallback {
    void preExcute(long startMillis);

    void updateProgress(int percent);

    /** 1 = server linked, 0 = server link closed. */
    void onConnectChange(int state);
}
