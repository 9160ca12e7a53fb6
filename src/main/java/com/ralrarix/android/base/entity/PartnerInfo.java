/*
 * Holds one traveller's name and phone, set once in the constructor and never changed because
 * there are no setters; Serializable so it can pass through Java serialization.
 */
package com.ralrarix.android.base.entity;

import java.io.Serializable;

/**
 * A fellow traveller: {name, phone}.
 */
public class PartnerInfo implements Serializable {

    private String name;
    private String phone;

    public PartnerInfo(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
