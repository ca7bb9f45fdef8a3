/*
 * Stand-in for the maker's sign-in service (com.adventnet.authentication): the signed-in user's ids.
 */
package com.adventnet.authentication;

import java.io.Serializable;

public class Credential implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long userId;
    private final Long loginId;

    public Credential(Long userId, Long loginId) {
        this.userId = userId;
        this.loginId = loginId;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getLoginId() {
        return loginId;
    }
}
