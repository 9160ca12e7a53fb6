/*
 * Holds one person's record as plain fields: identity card details (number, name, sex, birth,
 * nation, native place, address), a phone, an int psId, a time string, characteristics text, int
 * dateSource and isUpdate values, two image text fields, and the wnId, tmId, wtId, type, wageType
 * and wage strings. Each field is reached only through a getter and setter that assign or return
 * the reference as given, with no validation or conversion, so a caller reads back exactly what it
 * stored.
 */
package com.ralrarix.android.FCManager.baidu.db.model;

/** greenDAO entity of table USER (UserDao). */
public class User {
    /**
     * Boxed Long so it can stay null; the int fields cannot be null and start at 0.
     */
    private Long id;
    /**
     * Kept as a String, so leading zeros and any letter in the number are kept as given.
     */
    private String idCardNum;
    private String name;
    private String sex;
    private String birth;
    private String nation;
    private String nativePlace;
    private String address;
    private String phone;
    private int psId;
    /**
     * A String, while CardInfo keeps its date as a long; the format is whatever the caller writes.
     */
    private String time;
    private String characteristics;
    /**
     * dateSource and isUpdate are plain ints with no range check, so an unset one simply reads 0.
     */
    private int dateSource;
    private int isUpdate;
    /**
     * Stores any string as given; no encoding or decoding happens in this class, for this field or
     * bigHeadPhotoBase64.
     */
    private String identityCardHeadBase64;
    private String bigHeadPhotoBase64;
    private String wnId;
    private String tmId;
    private String wtId;
    private String type;
    private String wageType;
    /**
     * Kept as text, so a caller doing arithmetic on it must parse it first and handle null.
     */
    private String wage;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIdCardNum() {
        return idCardNum;
    }

    public void setIdCardNum(String idCardNum) {
        this.idCardNum = idCardNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getNativePlace() {
        return nativePlace;
    }

    public void setNativePlace(String nativePlace) {
        this.nativePlace = nativePlace;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPsId() {
        return psId;
    }

    public void setPsId(int psId) {
        this.psId = psId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(String characteristics) {
        this.characteristics = characteristics;
    }

    public int getDateSource() {
        return dateSource;
    }

    public void setDateSource(int dateSource) {
        this.dateSource = dateSource;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getIdentityCardHeadBase64() {
        return identityCardHeadBase64;
    }

    public void setIdentityCardHeadBase64(String identityCardHeadBase64) {
        this.identityCardHeadBase64 = identityCardHeadBase64;
    }

    public String getBigHeadPhotoBase64() {
        return bigHeadPhotoBase64;
    }

    public void setBigHeadPhotoBase64(String bigHeadPhotoBase64) {
        this.bigHeadPhotoBase64 = bigHeadPhotoBase64;
    }

    public String getWnId() {
        return wnId;
    }

    public void setWnId(String wnId) {
        this.wnId = wnId;
    }

    public String getTmId() {
        return tmId;
    }

    public void setTmId(String tmId) {
        this.tmId = tmId;
    }

    public String getWtId() {
        return wtId;
    }

    public void setWtId(String wtId) {
        this.wtId = wtId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWageType() {
        return wageType;
    }

    public void setWageType(String wageType) {
        this.wageType = wageType;
    }

    public String getWage() {
        return wage;
    }

    public void setWage(String wage) {
        this.wage = wage;
    }
}
