/*
 * Plain data holder that pairs a star count with a user uid, exposed through getters, setters and
 * the implicit no-argument constructor.
 */
package com.security.wifisecurity.model;

public class Rate {
    private int stars;
    private String useruid;

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public String getUseruid() {
        return useruid;
    }

    public void setUseruid(String useruid) {
        this.useruid = useruid;
    }
}
