/*
 * Answers user questions for the on-premise build through the UserAdapter interface. The current
 * user's ids come from the authentication credential, the locale comes from the request or the
 * session settings, and the default-admin check is handed to PersonalizeHandler.
 */
package com.calvodex.ads.fw.onpremise.user;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.calvodex.ads.fw.common.user.UserAdapter;
import com.calvodex.ads.fw.personalize.PersonalizeHandler;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class OnPremUserImpl implements UserAdapter {
    
    public Credential getUserCredential() {
        return AuthUtil.getUserCredential();
    }
    
    public Long getUserId() {
        // Null when no credential is bound to the current context. The same applies to getLoginId.
        return getUserCredential() == null ? null : getUserCredential().getUserId();
    }
    
    public Long getLoginId() {
        return getUserCredential() == null ? null : getUserCredential().getLoginId();
    }
    
    public Locale getLocale(HttpServletRequest request) throws Exception {

        Locale locale = request.getLocale();

        // getSession() creates a session when none exists, so this call always yields a session
        // object.
        HttpSession session = request.getSession();

        JSONObject settings = (JSONObject) session.getAttribute("AAA_SYSTEM_SETTINGS");

        if (settings != null) {
            // The stored USER_LOCALE must be a Locale object. Any other type makes the cast throw.
            // Without that key, or without the settings object, the browser's request locale is
            // used.
            locale = settings.has("USER_LOCALE") ? (Locale) settings.get("USER_LOCALE") : request.getLocale();
        }
        return locale;
    }
 
    @Override
    public boolean isDefaultAdmin() {
        // A null user id, meaning no credential, is passed through unchanged to
        // PersonalizeHandler.
        return isDefaultAdmin(getUserId());
    }

    @Override
    public boolean isDefaultAdmin(Long userId) {
        return PersonalizeHandler.isDefaultAdmin(userId);
    }
}
