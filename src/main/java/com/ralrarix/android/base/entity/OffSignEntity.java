/*
 * Holds a reply that carries only an int code, which reads 0 when it is absent.
 */
package com.ralrarix.android.base.entity;

public class OffSignEntity {

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
