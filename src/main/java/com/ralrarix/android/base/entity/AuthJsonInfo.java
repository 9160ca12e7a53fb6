/*
 * Mutable data holder for one registration record: personal details, addresses, travel and contact
 * answers, temperature, symptom text and two photos as Base64 strings. It contains no logic; each
 * field has a plain getter and setter. Unset int fields read as 0, while unset strings read as
 * null.
 */
package com.ralrarix.android.base.entity;

public class AuthJsonInfo {

    /**
     * Primitive int, so an unset id reads as 0 rather than null.
     */
    private int userId;//用户ID
    private String registrationName;//登记人姓名
    private String phone;//登记人电话
    /**
     * IdCardNumber and Sex keep capital first letters. Anything keyed on field names sees those
     * spellings, while getter-based property names become idCardNumber and sex.
     */
    private String IdCardNumber;//登记人身份证号码
    private int Sex;//性别
    private String whereAddress;//住所地址
    private String unitName;//单位名称
    private String unitAddress;//单位地址
    private String residentialAddress;// 居住地址
    private String sourceAddress;// 来源地址
    /**
     * Numeric region ids held beside the free-text sourceAddress; nothing here keeps the two
     * consistent.
     */
    private int sourceProvinceId;
    private int sourceCityId;
    private int sourceAreaId;
    private String outAddress;// 外出地址
    /**
     * Times are plain strings; no format is checked or parsed in this class.
     */
    private String outTime;// 外出时间
    private String accessTime;// 进出时间
    private String contactTime;

    /**
     * Yes/no-style answers kept as ints; the class assigns no meaning to the values and each
     * defaults to 0.
     */
    private int isResidentialArea;
    private int isTravelled;
    private int isAfterEpidemicArea;
    private int contactAreaPerson;

    private String afterEpidemicAreaTime;
    private String bodyTemperature;//体温
    /**
     * Unlike the int is* fields above, this one is a String.
     */
    private String isUncomfortable;

    private String otherSymptoms;// 其他症状
    /**
     * List data is held as one string each rather than as a collection, so callers must encode and
     * decode it themselves.
     */
    private String personList;
    private String wayTravelList;
    /**
     * Whole images are kept in memory as Base64 text for as long as this object lives.
     */
    private String idPhotoBase64;//登记人身份证头像
    private String collectPhotoBase64;//现场采集头像

    /**
     * Accessors are not in field order; each one simply reads or writes its own field.
     */
    public String getOtherSymptoms() {
        return otherSymptoms;
    }

    public void setOtherSymptoms(String otherSymptoms) {
        this.otherSymptoms = otherSymptoms;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getIdPhotoBase64() {
        return idPhotoBase64;
    }

    public void setIdPhotoBase64(String idPhotoBase64) {
        this.idPhotoBase64 = idPhotoBase64;
    }

    public String getCollectPhotoBase64() {
        return collectPhotoBase64;
    }

    public void setCollectPhotoBase64(String collectPhotoBase64) {
        this.collectPhotoBase64 = collectPhotoBase64;
    }

    public String getRegistrationName() {
        return registrationName;
    }

    public void setRegistrationName(String registrationName) {
        this.registrationName = registrationName;
    }

    public int getSex() {
        return Sex;
    }

    /**
     * Assigns the capitalised field directly, since its name differs from the parameter.
     */
    public void setSex(int sex) {
        Sex = sex;
    }

    public String getIdCardNumber() {
        return IdCardNumber;
    }

    /**
     * Same direct assignment to a capitalised field as setSex.
     */
    public void setIdCardNumber(String idCardNumber) {
        IdCardNumber = idCardNumber;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getUnitAddress() {
        return unitAddress;
    }

    public void setUnitAddress(String unitAddress) {
        this.unitAddress = unitAddress;
    }

    public int getIsResidentialArea() {
        return isResidentialArea;
    }

    public void setIsResidentialArea(int isResidentialArea) {
        this.isResidentialArea = isResidentialArea;
    }

    public String getResidentialAddress() {
        return residentialAddress;
    }

    public void setResidentialAddress(String residentialAddress) {
        this.residentialAddress = residentialAddress;
    }

    public int getIsTravelled() {
        return isTravelled;
    }

    public void setIsTravelled(int isTravelled) {
        this.isTravelled = isTravelled;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public String getOutAddress() {
        return outAddress;
    }

    public void setOutAddress(String outAddress) {
        this.outAddress = outAddress;
    }

    public int getSourceProvinceId() {
        return sourceProvinceId;
    }

    public void setSourceProvinceId(int sourceProvinceId) {
        this.sourceProvinceId = sourceProvinceId;
    }

    public int getSourceCityId() {
        return sourceCityId;
    }

    public void setSourceCityId(int sourceCityId) {
        this.sourceCityId = sourceCityId;
    }

    public int getSourceAreaId() {
        return sourceAreaId;
    }

    public void setSourceAreaId(int sourceAreaId) {
        this.sourceAreaId = sourceAreaId;
    }

    public String getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(String accessTime) {
        this.accessTime = accessTime;
    }

    public String getWhereAddress() {
        return whereAddress;
    }

    public void setWhereAddress(String whereAddress) {
        this.whereAddress = whereAddress;
    }

    public int getIsAfterEpidemicArea() {
        return isAfterEpidemicArea;
    }

    public void setIsAfterEpidemicArea(int isAfterEpidemicArea) {
        this.isAfterEpidemicArea = isAfterEpidemicArea;
    }

    public String getAfterEpidemicAreaTime() {
        return afterEpidemicAreaTime;
    }

    public void setAfterEpidemicAreaTime(String afterEpidemicAreaTime) {
        this.afterEpidemicAreaTime = afterEpidemicAreaTime;
    }

    /**
     * contactAreaPerson is an int flag, while its paired contactTime is a String.
     */
    public int getContactAreaPerson() {
        return contactAreaPerson;
    }

    public void setContactAreaPerson(int contactAreaPerson) {
        this.contactAreaPerson = contactAreaPerson;
    }

    public String getContactTime() {
        return contactTime;
    }

    public void setContactTime(String contactTime) {
        this.contactTime = contactTime;
    }

    public String getBodyTemperature() {
        return bodyTemperature;
    }

    public void setBodyTemperature(String bodyTemperature) {
        this.bodyTemperature = bodyTemperature;
    }

    /**
     * Returns whatever string was set, or null; the class does not restrict it to any set of
     * values.
     */
    public String getIsUncomfortable() {
        return isUncomfortable;
    }

    public void setIsUncomfortable(String isUncomfortable) {
        this.isUncomfortable = isUncomfortable;
    }

    public String getPersonList() {
        return personList;
    }

    public void setPersonList(String personList) {
        this.personList = personList;
    }

    public String getWayTravelList() {
        return wayTravelList;
    }

    public void setWayTravelList(String wayTravelList) {
        this.wayTravelList = wayTravelList;
    }
}
