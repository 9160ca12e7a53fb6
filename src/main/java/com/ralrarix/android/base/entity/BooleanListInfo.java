package com.ralrarix.android.base.entity;

/**
 * A yes/no row of a picker; the picker shows toString().
 */
public class BooleanListInfo {

    private int isPosition;
    private String name;

    public BooleanListInfo(int isPosition, String name) {
        this.isPosition = isPosition;
        this.name = name;
    }

    public int getIsPosition() {
        return isPosition;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
