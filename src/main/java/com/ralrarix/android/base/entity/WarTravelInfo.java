/*
 * Serializable holder for an int travelMode, a String Tarins and an int Type, all three set
 * together by the constructor and each read or replaced through its own getter and setter.
 */
package com.ralrarix.android.base.entity;

import java.io.Serializable;

/**
 * 信息
 */

public class WarTravelInfo implements Serializable{

    private int travelMode;
    private String Tarins;
    private int Type;

    public WarTravelInfo(int travelMode, String tarins,int Type) {
        this.travelMode = travelMode;
        // The parameter differs from the field only in case, so the field can be assigned without
        // a this qualifier.
        Tarins = tarins;
        this.Type = Type;
    }

    public int getTravelMode() {
        return travelMode;
    }

    public void setTravelMode(int travelMode) {
        this.travelMode = travelMode;
    }

    public String getTarins() {
        return Tarins;
    }

    public void setTarins(String tarins) {
        Tarins = tarins;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }
}
