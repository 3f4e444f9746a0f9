/*
 * Plain holder of a user's profile fields, all kept as strings, including flags such as premium,
 * verified and justified.
 */
package com.norvefen.model.restapi;

public class UserInfo {
    public String id;
    public String fullname;
    public String phone;
    public String gender;
    public String email;
    public String premium;
    public String verified;
    public String justified;
    public String photo;

    public UserInfo() {
    }
}
