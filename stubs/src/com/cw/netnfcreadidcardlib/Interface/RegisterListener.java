/** Stand-in for the cw NFC ID-card reader SDK (com.cw.netnfcreadidcardlib): device registration callbacks (main thread). */
package com.cw.netnfcreadidcardlib.Interface;

public interface RegisterListener {
    void registerSuccess();

    void error(int errorCode);
}
