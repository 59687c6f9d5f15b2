/*
 * Carries a user's profile, relationship and tokens, filled by Gson from the API JSON. Most fields
 * keep their JSON names, such as birth_date and avatar_origin; the two tokens map to camel-case
 * fields through SerializedName. Setters change the profile fields, the relationship and the auth
 * token locally, but not id, avatars or the log token. The class is Serializable, so every field
 * type it holds must stay serializable too, including Avatar.
 */
package com.garrarex.android.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user: the logged-in one (with its tokens, stored as JSON under config_login_info) or another
 * one as the viewer sees them (relationship: stranger, pending, requesting or friend).
 */
public class User implements Serializable {

    /**
     * A long here, while Target keeps its id as a String; PushModule turns this value into the
     * push alias with String.valueOf.
     */
    private long id;
    private String name;
    private String cellphone;
    private String gender;
    private String birth_date;
    private String biography;
    private String province;
    private String city;
    private String avatar_origin;
    private Avatar avatars;
    private String relationship;
    /**
     * Gson reads the JSON key auth_token into this field because of the annotation, so renaming
     * the field leaves the key unchanged, but removing the annotation would break parsing.
     */
    @SerializedName("auth_token")
    private String authToken;
    @SerializedName("log_token")
    private String logToken;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAvatar_origin() {
        return avatar_origin;
    }

    public void setAvatar_origin(String avatar_origin) {
        this.avatar_origin = avatar_origin;
    }

    public Avatar getAvatars() {
        return avatars;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getLogToken() {
        return logToken;
    }

    @Override
    public String toString() {
        // Prints only id, name, cellphone and relationship, so the tokens, birth date and other
        // profile fields stay out of any text built from this string.
        return "User{id=" + id + ", name=" + name + ", cellphone=" + cellphone + ", relationship=" + relationship + "}";
    }
}
