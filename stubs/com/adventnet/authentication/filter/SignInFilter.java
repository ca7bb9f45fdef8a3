/*
 * Stand-in for the maker's sign-in service: a filter that runs the cookie SSO (config of
 * server.home/conf/sso-config.json) with the session's Credential bound, then binds to the
 * request's thread the Credential the session holds, else the user of the init-params
 * userId/loginId; unbound after the request.
 */
package com.adventnet.authentication.filter;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.calvodex.ads.fw.sso.CustomSSOFilter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class SignInFilter implements Filter {

    /** The session attribute holding the signed-in user's Credential. */
    public static final String CREDENTIAL = "CREDENTIAL"; // NO I18N

    private JSONObject config;
    private Credential configuredUser;

    /** The cookie SSO config: COOKIE_NAME, AUTHENTICATOR_CLASS and USERS (user name to user id). */
    public static JSONObject loadConfig() throws IOException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("server.home"), "conf", "sso-config.json")), "UTF-8")); // NO I18N
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        try {
            config = loadConfig();
        } catch (IOException e) {
            throw new ServletException(e);
        }
        String userId = filterConfig.getInitParameter("userId"); // NO I18N
        if (userId != null) {
            configuredUser = new Credential(Long.valueOf(userId), Long.valueOf(filterConfig.getInitParameter("loginId"))); // NO I18N
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        AuthUtil.setUserCredential(sessionCredential(httpRequest));
        CustomSSOFilter.doAction(request, response, config);
        Credential credential = sessionCredential(httpRequest);
        AuthUtil.setUserCredential(credential != null ? credential : configuredUser);
        try {
            chain.doFilter(request, response);
        } finally {
            AuthUtil.setUserCredential(null);
        }
    }

    private static Credential sessionCredential(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        return session == null ? null : (Credential) session.getAttribute(CREDENTIAL);
    }

    @Override
    public void destroy() {
    }
}
