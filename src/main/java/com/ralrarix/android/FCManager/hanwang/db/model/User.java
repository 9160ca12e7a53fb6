/*
 * Holds one locally stored person: identity and contact text, the String characteristics, the two
 * photo Strings and the int fields faceId, psId, dateSource and isUpdate. Every accessor only
 * reads or writes its own field, so no validation, defaulting or conversion happens here; an int
 * reads 0 and a String null until set. name, idCardNum, time and characteristics have the same
 * names and types as in ProjectInfo.Person, so a synced person maps onto a User field by field.
 */
package com.ralrarix.android.FCManager.hanwang.db.model;

/** greenDAO entity of table USER (UserDao). */
public class User {
    /**
     * Boxed, so unlike the int fields it can be null.
     */
    private Long id;
    private int faceId;
    private String idCardNum;
    private String name;
    private String sex;
    /**
     * birth and time are kept as text, so no date parsing or time zone applies here; the format is
     * whatever the caller stores.
     */
    private String birth;
    private String nation;
    private String nativePlace;
    private String address;
    private String phone;
    private int psId;
    private String time;
    private String characteristics;
    private int dateSource;
    private int isUpdate;
    /**
     * Nothing here encodes or decodes: the setters keep whatever String they are given.
     */
    private String identityCardHeadBase64;
    private String bigHeadPhotoBase64;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getFaceId() {
        return faceId;
    }

    public void setFaceId(int faceId) {
        this.faceId = faceId;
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
}
