/*
 * The contract through which the framework reads the signed-in user's identity, credential, locale
 * and default-admin status. I18N.getBundle(request) uses getLocale to pick the bundle.
 */
package com.calvodex.ads.fw.common.user;

import com.adventnet.authentication.Credential;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * The signed-in user, as the framework reads it.
 */
public interface UserAdapter {

    public Credential getUserCredential();

    public Long getUserId();

    public Long getLoginId();

    public Locale getLocale(HttpServletRequest request) throws Exception;

    public boolean isDefaultAdmin();

    public boolean isDefaultAdmin(Long userId);
}
