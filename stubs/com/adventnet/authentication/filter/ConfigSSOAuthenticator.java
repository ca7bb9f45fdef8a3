/*
 * Stand-in for the maker's custom SSO authenticator, used by the sign-in stand-in: accepts the
 * users listed in USERS of server.home/conf/sso-config.json (user name to user id) and puts their
 * Credential in the session.
 */
package com.adventnet.authentication.filter;

import com.adventnet.authentication.Credential;
import com.adventnet.persistence.DataObject;
import com.calvodex.ads.fw.sso.CustomSSOAuthenticator;
import com.calvodex.ads.fw.sso.cookie.Ticket;

import java.util.Properties;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

public class ConfigSSOAuthenticator implements CustomSSOAuthenticator {

    private String userName;
    private Long userId;

    @Override
    public void init(Properties ssoProperties) {
    }

    @Override
    public void init(Ticket ticket) {
        userName = ticket.getUserName();
    }

    @Override
    public boolean ntlmAuthenticate() throws LoginException {
        return false;
    }

    @Override
    public boolean authenticate() throws LoginException {
        try {
            Object id = SignInFilter.loadConfig().getJSONObject("USERS").opt(userName); // NO I18N
            userId = id == null ? null : Long.valueOf(id.toString());
        } catch (Exception e) {
            throw new LoginException(e.getMessage());
        }
        return userId != null;
    }

    @Override
    public boolean isValidAccount() throws LoginException {
        return userId != null;
    }

    @Override
    public void setSessionAttributes(HttpServletRequest request) throws LoginException {
        request.getSession().setAttribute(SignInFilter.CREDENTIAL, new Credential(userId, userId));
    }

    @Override
    public DataObject getDataObject() {
        return null;
    }
}
