/*
 * Response envelope carrying a numeric code, a message, a success flag and one nested ResultBean
 * record. ResultBean repeats most AuthJsonInfo fields and adds a record id, age, community and
 * village names, source region names, an arrival timestamp, photo references, openId and
 * isEnrollment. Several fields are typed Object, so their runtime type depends on whatever filled
 * them, and callers must check it before casting. All members are plain fields with getters and
 * setters and no logic.
 */
package com.ralrarix.android.base.entity;

public class SaoMaResultInfo {

    /**
     * code and success are stored independently; nothing here ties one to the other.
     */
    private int code;
    private String msg;
    /**
     * Null when never set, so check it before reading any ResultBean getters.
     */
    private ResultBean result;
    private boolean success;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Plain boolean field; reads false when never set.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Static, so it can be created without an enclosing SaoMaResultInfo instance.
     */
    public static class ResultBean {

        /**
         * Record id, a field AuthJsonInfo does not have; 0 when unset.
         */
        private int id;
        private int userId;
        private String registrationName;
        /**
         * Lower-case sex here versus Sex in AuthJsonInfo, so mapping keyed on field names treats
         * them as different keys.
         */
        private int sex;
        /**
         * age has no counterpart in AuthJsonInfo.
         */
        private int age;
        private String phone;
        private String idCardNumber;
        private int isResidentialArea;
        /**
         * community and villageName exist only in this record.
         */
        private String community;
        private String villageName;
        private String residentialAddress;
        private String unitName;
        private String unitAddress;
        private int isTravelled;
        private String outAddress;
        private String outTime;
        /**
         * Each source level pairs a name with an id. The ids are Object here, while AuthJsonInfo
         * uses int, and sourceArea itself is Object rather than String.
         */
        private String sourceProvince;
        private Object sourceProvinceId;
        private String sourceCity;
        private Object sourceCityId;
        private Object sourceArea;
        private Object sourceAreaId;
        private String sourceAddress;
        /**
         * Primitive long, unlike the String times around it, so an absent value reads as 0.
         */
        private long arrivalTime;
        private String accessTime;
        private String whereAddress;
        private int isAfterEpidemicArea;
        /**
         * afterEpidemicAreaTime stays a String even though arrivalTime is a long.
         */
        private String afterEpidemicAreaTime;
        private int contactAreaPerson;
        private String contactTime;
        private String bodyTemperature;
        /**
         * isUncomfortable is a String, as in AuthJsonInfo, while the other is* flags are int.
         */
        private String isUncomfortable;
        private String otherSymptoms;
        /**
         * Object here, where AuthJsonInfo holds a String under the same names.
         */
        private Object personList;
        private Object wayTravelList;
        /**
         * idPhoto and collectPhoto are Strings, while the Base64 variants below are Object.
         */
        private String idPhoto;
        private String collectPhoto;
        private Object idPhotoBase64;
        private Object collectPhotoBase64;
        /**
         * openId and isEnrollment are untyped Object values, null until set.
         */
        private Object openId;
        private Object isEnrollment;

        /**
         * The getters and setters below simply read and write their field; none of them validate
         * or convert.
         */
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getRegistrationName() {
            return registrationName;
        }

        public void setRegistrationName(String registrationName) {
            this.registrationName = registrationName;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getIdCardNumber() {
            return idCardNumber;
        }

        public void setIdCardNumber(String idCardNumber) {
            this.idCardNumber = idCardNumber;
        }

        public int getIsResidentialArea() {
            return isResidentialArea;
        }

        public void setIsResidentialArea(int isResidentialArea) {
            this.isResidentialArea = isResidentialArea;
        }

        public String getCommunity() {
            return community;
        }

        public void setCommunity(String community) {
            this.community = community;
        }

        public String getVillageName() {
            return villageName;
        }

        public void setVillageName(String villageName) {
            this.villageName = villageName;
        }

        public String getResidentialAddress() {
            return residentialAddress;
        }

        public void setResidentialAddress(String residentialAddress) {
            this.residentialAddress = residentialAddress;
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

        public int getIsTravelled() {
            return isTravelled;
        }

        public void setIsTravelled(int isTravelled) {
            this.isTravelled = isTravelled;
        }

        public String getOutAddress() {
            return outAddress;
        }

        public void setOutAddress(String outAddress) {
            this.outAddress = outAddress;
        }

        public String getOutTime() {
            return outTime;
        }

        public void setOutTime(String outTime) {
            this.outTime = outTime;
        }

        public String getSourceProvince() {
            return sourceProvince;
        }

        public void setSourceProvince(String sourceProvince) {
            this.sourceProvince = sourceProvince;
        }

        /**
         * Returned as the raw Object; callers need an instanceof check before casting it to a
         * number or string.
         */
        public Object getSourceProvinceId() {
            return sourceProvinceId;
        }

        public void setSourceProvinceId(Object sourceProvinceId) {
            this.sourceProvinceId = sourceProvinceId;
        }

        public String getSourceCity() {
            return sourceCity;
        }

        public void setSourceCity(String sourceCity) {
            this.sourceCity = sourceCity;
        }

        public Object getSourceCityId() {
            return sourceCityId;
        }

        public void setSourceCityId(Object sourceCityId) {
            this.sourceCityId = sourceCityId;
        }

        /**
         * sourceArea is Object, so unlike getSourceProvince and getSourceCity this getter does not
         * return a String.
         */
        public Object getSourceArea() {
            return sourceArea;
        }

        public void setSourceArea(Object sourceArea) {
            this.sourceArea = sourceArea;
        }

        public Object getSourceAreaId() {
            return sourceAreaId;
        }

        public void setSourceAreaId(Object sourceAreaId) {
            this.sourceAreaId = sourceAreaId;
        }

        public String getSourceAddress() {
            return sourceAddress;
        }

        public void setSourceAddress(String sourceAddress) {
            this.sourceAddress = sourceAddress;
        }

        /**
         * Returns 0 when no arrival time was set; this class does not define the unit.
         */
        public long getArrivalTime() {
            return arrivalTime;
        }

        public void setArrivalTime(long arrivalTime) {
            this.arrivalTime = arrivalTime;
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

        public String getIsUncomfortable() {
            return isUncomfortable;
        }

        public void setIsUncomfortable(String isUncomfortable) {
            this.isUncomfortable = isUncomfortable;
        }

        public String getOtherSymptoms() {
            return otherSymptoms;
        }

        public void setOtherSymptoms(String otherSymptoms) {
            this.otherSymptoms = otherSymptoms;
        }

        /**
         * Raw Object; its shape depends on what was stored.
         */
        public Object getPersonList() {
            return personList;
        }

        public void setPersonList(Object personList) {
            this.personList = personList;
        }

        public Object getWayTravelList() {
            return wayTravelList;
        }

        public void setWayTravelList(Object wayTravelList) {
            this.wayTravelList = wayTravelList;
        }

        public String getIdPhoto() {
            return idPhoto;
        }

        public void setIdPhoto(String idPhoto) {
            this.idPhoto = idPhoto;
        }

        public String getCollectPhoto() {
            return collectPhoto;
        }

        public void setCollectPhoto(String collectPhoto) {
            this.collectPhoto = collectPhoto;
        }

        /**
         * Object rather than String, unlike AuthJsonInfo.getIdPhotoBase64.
         */
        public Object getIdPhotoBase64() {
            return idPhotoBase64;
        }

        public void setIdPhotoBase64(Object idPhotoBase64) {
            this.idPhotoBase64 = idPhotoBase64;
        }

        public Object getCollectPhotoBase64() {
            return collectPhotoBase64;
        }

        public void setCollectPhotoBase64(Object collectPhotoBase64) {
            this.collectPhotoBase64 = collectPhotoBase64;
        }

        public Object getOpenId() {
            return openId;
        }

        public void setOpenId(Object openId) {
            this.openId = openId;
        }

        /**
         * Despite the is prefix, this returns Object rather than boolean and may be null.
         */
        public Object getIsEnrollment() {
            return isEnrollment;
        }

        public void setIsEnrollment(Object isEnrollment) {
            this.isEnrollment = isEnrollment;
        }
    }
}
