/*
 * Holds two flags and three strings that are set once by the constructor and returned unchanged by
 * their getters; nothing here derives, checks or defaults any value.
 */
package com.jalrevia.web.model;

public class AuthMeInfo {
    private final boolean available;
    private final boolean registered;
    /**
     * The login, registration date and IP values are plain strings, so their format is whatever
     * the caller passed in, and null is kept as null.
     */
    private final String lastLogin;
    private final String registrationDate;
    private final String lastIp;

    public AuthMeInfo(boolean available, boolean registered, String lastLogin, String registrationDate, String lastIp) {
        this.available = available;
        this.registered = registered;
        this.lastLogin = lastLogin;
        this.registrationDate = registrationDate;
        this.lastIp = lastIp;
    }

    public boolean isAvailable() { return available; }
    public boolean isRegistered() { return registered; }
    public String getLastLogin() { return lastLogin; }
    public String getRegistrationDate() { return registrationDate; }
    public String getLastIp() { return lastIp; }
}
