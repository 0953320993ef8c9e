/*
 * Holds one user record that Gson maps to and from JSON. Each private field is bound by
 * @SerializedName to a snake_case key, so the JSON key, not the Java field name, decides what is
 * read and written. Gson fills the fields by reflection through the implicit no-argument
 * constructor. The getters and setters then give plain access with no checks and no link between
 * fields. Boxed Integer and Object types let any field hold null, which is what an absent key or a
 * JSON null leaves behind.
 */
package com.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class User {


    /**
     * Typed as Object, so Gson picks the Java type from the JSON value itself: a string becomes
     * String, a number becomes Double, true or false becomes Boolean, an object becomes a map and
     * an array becomes a list. Callers must check the runtime type before casting. This holds for
     * every Object field in the class.
     */
    @SerializedName("academic_level")
    @Expose
    private Object academicLevel;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("android_token")
    @Expose
    private String androidToken;
    @SerializedName("birthday")
    @Expose
    private String birthday;
    @SerializedName("code")
    @Expose
    private String code;
    /**
     * Integer rather than int, so a missing key stays null instead of 0. A JSON number with a
     * fraction, such as 2.5, makes Gson throw while decoding instead of truncating the value. The
     * same applies to every Integer field here.
     */
    @SerializedName("collect")
    @Expose
    private Integer collect;
    /**
     * Timestamps and dates are kept as raw text, and nothing in this class parses them, so any
     * format checking is up to the caller.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("current_hostel")
    @Expose
    private Object currentHostel;
    @SerializedName("current_room")
    @Expose
    private Object currentRoom;
    @SerializedName("deleted_at")
    @Expose
    private Object deletedAt;
    /**
     * Area ids are Strings, unlike id. A JSON number under this key is still accepted, because
     * Gson reads a number into a String field as its text, so 7 becomes "7".
     */
    @SerializedName("district_id")
    @Expose
    private String districtId;
    @SerializedName("district_name")
    @Expose
    private String districtName;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("facebook_id")
    @Expose
    private Object facebookId;
    @SerializedName("folk")
    @Expose
    private String folk;
    @SerializedName("gender")
    @Expose
    private String gender;
    /**
     * Numeric key of the record, boxed and possibly null. Compare it with equals, since == on two
     * Integer objects outside the small cached range compares references, not values.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("id_number")
    @Expose
    private String idNumber;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("ios_token")
    @Expose
    private Object iosToken;
    @SerializedName("is_owner_first")
    @Expose
    private Integer isOwnerFirst;
    @SerializedName("job")
    @Expose
    private Object job;
    @SerializedName("job_address")
    @Expose
    private Object jobAddress;
    @SerializedName("join_date")
    @Expose
    private Object joinDate;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("nation")
    @Expose
    private String nation;
    @SerializedName("number_hostels")
    @Expose
    private Integer numberHostels;
    @SerializedName("number_rooms")
    @Expose
    private Integer numberRooms;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * provinceId and provinceName are separate keys decoded independently. Nothing here keeps them
     * consistent, and the same is true of the district and ward pairs.
     */
    @SerializedName("province_id")
    @Expose
    private String provinceId;
    @SerializedName("province_name")
    @Expose
    private String provinceName;
    @SerializedName("register_by")
    @Expose
    private Integer registerBy;
    @SerializedName("religion")
    @Expose
    private String religion;
    /**
     * Only residence itself is an Object. Its province, district and ward parts are separate
     * String keys, so changing one of them never touches the others.
     */
    @SerializedName("residence")
    @Expose
    private Object residence;
    @SerializedName("residence_district")
    @Expose
    private String residenceDistrict;
    @SerializedName("residence_province")
    @Expose
    private String residenceProvince;
    @SerializedName("residence_ward")
    @Expose
    private String residenceWard;
    @SerializedName("spend")
    @Expose
    private Integer spend;
    /**
     * Status values are plain Integers with no constants or range checks here, so whatever number
     * the JSON carries is stored unchanged.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("status_email")
    @Expose
    private Integer statusEmail;
    @SerializedName("status_info")
    @Expose
    private Integer statusInfo;
    @SerializedName("status_phone")
    @Expose
    private Integer statusPhone;
    /**
     * Like residence, this is an Object while its province, district and ward parts below are
     * Strings, so each is read on its own terms.
     */
    @SerializedName("temp_residence")
    @Expose
    private Object tempResidence;
    @SerializedName("temp_residence_district")
    @Expose
    private String tempResidenceDistrict;
    @SerializedName("temp_residence_province")
    @Expose
    private String tempResidenceProvince;
    @SerializedName("temp_residence_ward")
    @Expose
    private String tempResidenceWard;
    @SerializedName("type")
    @Expose
    private Integer type;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("ward_id")
    @Expose
    private String wardId;
    @SerializedName("ward_name")
    @Expose
    private String wardName;

    /**
     * Getters return the stored reference as it is, with no copy or default. For Object fields,
     * the runtime class depends on the JSON that was decoded.
     */
    public Object getAcademicLevel() {
        return academicLevel;
    }

    public String getAddress() {
        return address;
    }

    public String getAndroidToken() {
        return androidToken;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCode() {
        return code;
    }

    public Integer getCollect() {
        return collect;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Object getCurrentHostel() {
        return currentHostel;
    }

    public Object getCurrentRoom() {
        return currentRoom;
    }

    public Object getDeletedAt() {
        return deletedAt;
    }

    public String getDistrictId() {
        return districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getEmail() {
        return email;
    }

    public Object getFacebookId() {
        return facebookId;
    }

    public String getFolk() {
        return folk;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Returns null when the id key was absent or null. Assigning the result to an int then throws
     * NullPointerException during unboxing.
     */
    public Integer getId() {
        return id;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getImage() {
        return image;
    }

    public Object getIosToken() {
        return iosToken;
    }

    public Integer getIsOwnerFirst() {
        return isOwnerFirst;
    }

    public Object getJob() {
        return job;
    }

    public Object getJobAddress() {
        return jobAddress;
    }

    public Object getJoinDate() {
        return joinDate;
    }

    public String getName() {
        return name;
    }

    public String getNation() {
        return nation;
    }

    public Integer getNumberHostels() {
        return numberHostels;
    }

    public Integer getNumberRooms() {
        return numberRooms;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public Integer getRegisterBy() {
        return registerBy;
    }

    public String getReligion() {
        return religion;
    }

    public Object getResidence() {
        return residence;
    }

    public String getResidenceDistrict() {
        return residenceDistrict;
    }

    public String getResidenceProvince() {
        return residenceProvince;
    }

    public String getResidenceWard() {
        return residenceWard;
    }

    public Integer getSpend() {
        return spend;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getStatusEmail() {
        return statusEmail;
    }

    public Integer getStatusInfo() {
        return statusInfo;
    }

    public Integer getStatusPhone() {
        return statusPhone;
    }

    public Object getTempResidence() {
        return tempResidence;
    }

    public String getTempResidenceDistrict() {
        return tempResidenceDistrict;
    }

    public String getTempResidenceProvince() {
        return tempResidenceProvince;
    }

    public String getTempResidenceWard() {
        return tempResidenceWard;
    }

    public Integer getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getWardId() {
        return wardId;
    }

    public String getWardName() {
        return wardName;
    }

    /**
     * Setters store the argument as given, with no validation or null check. Gson writes the
     * fields directly and never calls these methods, so logic added here would not run while
     * decoding.
     */
    public void setAcademicLevel(Object academicLevel) {
        this.academicLevel = academicLevel;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAndroidToken(String androidToken) {
        this.androidToken = androidToken;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCollect(Integer collect) {
        this.collect = collect;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCurrentHostel(Object currentHostel) {
        this.currentHostel = currentHostel;
    }

    public void setCurrentRoom(Object currentRoom) {
        this.currentRoom = currentRoom;
    }

    public void setDeletedAt(Object deletedAt) {
        this.deletedAt = deletedAt;
    }

    /**
     * Sets only the id. districtName is left as it was, so a caller changing the district must set
     * both.
     */
    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookId(Object facebookId) {
        this.facebookId = facebookId;
    }

    public void setFolk(String folk) {
        this.folk = folk;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Replacing id changes the key that later serialization writes, and nothing else in the object
     * is updated to match.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIosToken(Object iosToken) {
        this.iosToken = iosToken;
    }

    public void setIsOwnerFirst(Integer isOwnerFirst) {
        this.isOwnerFirst = isOwnerFirst;
    }

    public void setJob(Object job) {
        this.job = job;
    }

    public void setJobAddress(Object jobAddress) {
        this.jobAddress = jobAddress;
    }

    public void setJoinDate(Object joinDate) {
        this.joinDate = joinDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setNumberHostels(Integer numberHostels) {
        this.numberHostels = numberHostels;
    }

    public void setNumberRooms(Integer numberRooms) {
        this.numberRooms = numberRooms;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Like setDistrictId, this leaves provinceName untouched.
     */
    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setRegisterBy(Integer registerBy) {
        this.registerBy = registerBy;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public void setResidence(Object residence) {
        this.residence = residence;
    }

    public void setResidenceDistrict(String residenceDistrict) {
        this.residenceDistrict = residenceDistrict;
    }

    public void setResidenceProvince(String residenceProvince) {
        this.residenceProvince = residenceProvince;
    }

    public void setResidenceWard(String residenceWard) {
        this.residenceWard = residenceWard;
    }

    public void setSpend(Integer spend) {
        this.spend = spend;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setStatusEmail(Integer statusEmail) {
        this.statusEmail = statusEmail;
    }

    public void setStatusInfo(Integer statusInfo) {
        this.statusInfo = statusInfo;
    }

    public void setStatusPhone(Integer statusPhone) {
        this.statusPhone = statusPhone;
    }

    /**
     * Accepts any Object. If this object is later serialized with Gson, the value is written
     * according to its own runtime type, so a map becomes a JSON object and a String becomes a
     * JSON string.
     */
    public void setTempResidence(Object tempResidence) {
        this.tempResidence = tempResidence;
    }

    public void setTempResidenceDistrict(String tempResidenceDistrict) {
        this.tempResidenceDistrict = tempResidenceDistrict;
    }

    public void setTempResidenceProvince(String tempResidenceProvince) {
        this.tempResidenceProvince = tempResidenceProvince;
    }

    public void setTempResidenceWard(String tempResidenceWard) {
        this.tempResidenceWard = tempResidenceWard;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Leaves wardName unchanged, so id and name can fall out of step unless both setters are
     * called.
     */
    public void setWardId(String wardId) {
        this.wardId = wardId;
    }

    public void setWardName(String wardName) {
        this.wardName = wardName;
    }

    /**
     * Lists all fifty fields, in an order that differs from the order in which they are declared.
     * String fields are wrapped in single quotes and other fields are not. So a null name prints
     * as name='null', while a null job prints as job=null, which tells the two field types apart
     * in the output.
     */
    @Override
    public String toString() {
        // String concatenation calls String.valueOf on each operand, so a null field never throws
        // here. An Object field holding a decoded map prints through the map's own toString; for
        // example, JSON {"a":1} shows as {a=1.0}, because Gson decoded the number as a Double.
        return "User{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", facebookId=" + facebookId +
                ", type=" + type +
                ", image='" + image + '\'' +
                ", phone='" + phone + '\'' +
                ", birthday='" + birthday + '\'' +
                ", address='" + address + '\'' +
                ", provinceId='" + provinceId + '\'' +
                ", districtId='" + districtId + '\'' +
                ", wardId='" + wardId + '\'' +
                ", gender='" + gender + '\'' +
                ", idNumber='" + idNumber + '\'' +
                ", tempResidence=" + tempResidence +
                ", residence=" + residence +
                ", folk='" + folk + '\'' +
                ", nation='" + nation + '\'' +
                ", religion='" + religion + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", collect=" + collect +
                ", spend=" + spend +
                ", registerBy=" + registerBy +
                ", numberHostels=" + numberHostels +
                ", numberRooms=" + numberRooms +
                ", status=" + status +
                ", currentRoom=" + currentRoom +
                ", currentHostel=" + currentHostel +
                ", joinDate=" + joinDate +
                ", code='" + code + '\'' +
                ", isOwnerFirst=" + isOwnerFirst +
                ", androidToken='" + androidToken + '\'' +
                ", iosToken=" + iosToken +
                ", deletedAt=" + deletedAt +
                ", statusEmail=" + statusEmail +
                ", statusPhone=" + statusPhone +
                ", academicLevel=" + academicLevel +
                ", job=" + job +
                ", jobAddress=" + jobAddress +
                ", tempResidenceProvince='" + tempResidenceProvince + '\'' +
                ", tempResidenceDistrict='" + tempResidenceDistrict + '\'' +
                ", tempResidenceWard='" + tempResidenceWard + '\'' +
                ", residenceProvince='" + residenceProvince + '\'' +
                ", residenceDistrict='" + residenceDistrict + '\'' +
                ", residenceWard='" + residenceWard + '\'' +
                ", statusInfo=" + statusInfo +
                ", provinceName='" + provinceName + '\'' +
                ", districtName='" + districtName + '\'' +
                ", wardName='" + wardName + '\'' +
                '}';
    }
}
