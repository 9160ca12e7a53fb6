/*
 * Holds one card record as plain fields: a nullable Long key, name, a long date, an int psId, type
 * and ID card number. Each field has an unchecked getter and setter.
 */
package com.ralrarix.android.FCManager.baidu.db.model;

/** greenDAO entity of table CARD_INFO (CardInfoDao). */
public class CardInfo {
    /**
     * Boxed Long so it can stay null, while date and psId are primitives that start at 0.
     */
    private Long id;
    private String name;
    private long date;
    private int psId;
    private String type;
    private String idCardNum;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getPsId() {
        return psId;
    }

    public void setPsId(int psId) {
        this.psId = psId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdCardNum() {
        return idCardNum;
    }

    public void setIdCardNum(String idCardNum) {
        this.idCardNum = idCardNum;
    }
}
