/** Stand-in for the cw NFC ID-card reader SDK (com.cw.netnfcreadidcardlib): read callbacks (main thread). */
package com.cw.netnfcreadidcardlib.Interface;

import com.cw.netnfcreadidcardlib.Bean.IdCardInfo;

public interface ReadListener {
    void start();

    void readSuccess(IdCardInfo info);

    void exception(String errorInfo);

    void error(int errorCode);
}
