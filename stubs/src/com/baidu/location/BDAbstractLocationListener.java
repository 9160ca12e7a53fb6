/** Stand-in for the Baidu location SDK (com.baidu.location): listener base class of SDK 7 and later. */
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
}
