/*
 * Stands in for simple-fb's Profile (com.sromku.simple.fb.entities), which is not served here.
 * Only the fields this app reads.
 */
package com.sromku.simple.fb.entities;

public class Profile {

    private final String mFirstName;
    private final String mLastName;
    private final String mEmail;

    public Profile(String firstName, String lastName, String email) {
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getEmail() {
        return mEmail;
    }
}
