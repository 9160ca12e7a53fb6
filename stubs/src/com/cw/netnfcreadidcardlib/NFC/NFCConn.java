/** Stand-in for the cw NFC ID-card reader SDK (com.cw.netnfcreadidcardlib): the network link ReadAPI reads through. */
package com.cw.netnfcreadidcardlib.NFC;

public class NFCConn {
}
