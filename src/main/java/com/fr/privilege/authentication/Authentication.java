/*
 * Holds the user name of an authenticated user, which privilege checks look up.
 */
package com.fr.privilege.authentication;

/**
 * 已认证的用户.
 */
public class Authentication {
    private String userName;

    public Authentication(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
