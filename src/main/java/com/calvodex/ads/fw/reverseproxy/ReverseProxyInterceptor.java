package com.calvodex.ads.fw.reverseproxy;

import com.predic8.membrane.core.exchange.Exchange;
import com.predic8.membrane.core.http.Header;
import com.predic8.membrane.core.interceptor.AbstractInterceptor;
import com.predic8.membrane.core.interceptor.Outcome;

import java.util.HashMap;
import java.util.Map;

/**
 * Membrane interceptor of a port-based reverse proxy: sends every request to the target URL, and
 * turns a Location header naming a proxied target URL into the URL of that target's listener.
 */
public class ReverseProxyInterceptor extends AbstractInterceptor {

    private String target;
    /** Target URL to its listener's PROTOCOL and PORT. */
    private HashMap<String, HashMap<String, String>> urlMap = new HashMap<>();

    @Override
    public Outcome handleRequest(Exchange exc) throws Exception {
        exc.getDestinations().clear();
        // The path is appended as received, so target must not end with a slash.
        exc.getDestinations().add(target + exc.getRequest().getUri());
        return Outcome.CONTINUE;
    }

    @Override
    public Outcome handleResponse(Exchange exc) throws Exception {
        String location = exc.getResponse().getHeader().getFirstValue(Header.LOCATION);
        for (Map.Entry<String, HashMap<String, String>> entry : urlMap.entrySet()) {
            // Trailing "/" on both sides matches only whole path segments after the target URL.
            if ((location + "/").startsWith(entry.getKey() + "/")) { // NO I18N
                HashMap<String, String> listener = entry.getValue();
                exc.getResponse().getHeader().setValue(Header.LOCATION, listener.get("PROTOCOL").toLowerCase() + "://" + exc.getOriginalHostHeaderHost() + ":" + listener.get("PORT") + location.substring(entry.getKey().length())); // NO I18N
                break;
            }
        }
        return Outcome.CONTINUE;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setURLMap(HashMap<String, HashMap<String, String>> urlMap) {
        this.urlMap = urlMap;
    }
}
