/*
 * Holds a user's profile fields plus one lazily created shared instance. instance() is not
 * synchronized, and once the instance exists it returns that same object every time.
 */
package com.talvirex.sharedreminder.model;

/**
 * A user's profile. instance() holds the signed-in user's own profile.
 */
public class User {

    private static User user;

    public String objectId;
    public String primaryId;
    public String phoneNumber;
    public String email;
    public String countryCode;
    public String countryName;
    public String token;
    public String createdAt;
    public String updatedAt;

    public static User instance() {
        if (user == null) {
            user = new User();
        }
        return user;
    }
}
