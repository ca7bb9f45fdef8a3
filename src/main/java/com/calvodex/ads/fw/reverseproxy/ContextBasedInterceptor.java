package com.calvodex.ads.fw.reverseproxy;

import com.predic8.membrane.core.exchange.Exchange;
import com.predic8.membrane.core.http.Header;
import com.predic8.membrane.core.interceptor.AbstractInterceptor;
import com.predic8.membrane.core.interceptor.Outcome;

import java.util.HashMap;
import java.util.Map;

/**
 * Membrane interceptor of a context-based reverse proxy: a request whose path starts with a
 * product's context (as a whole path segment) goes to that product's URL with its path unchanged; other requests go to the
 * proxy's default target. A Location header naming a product's URL is made relative to the proxy.
 */
public class ContextBasedInterceptor extends AbstractInterceptor {

    /** Context ("/ctx") to product URL (protocol://host:port). */
    private HashMap<String, String> contextVSProduct = new HashMap<>();
    /** Product URL to context. */
    private HashMap<String, String> urlVSContext = new HashMap<>();

    @Override
    public Outcome handleRequest(Exchange exc) throws Exception {
        String uri = exc.getRequest().getUri();
        for (Map.Entry<String, String> entry : contextVSProduct.entrySet()) {
            // Appending "/" to both sides matches whole segments: /app and /app/x match context
            // /app, but /apps does not.
            if ((uri + "/").startsWith(entry.getKey() + "/")) { // NO I18N
                // Clearing drops the proxy's default target so only the product URL is used.
                exc.getDestinations().clear();
                exc.getDestinations().add(entry.getValue() + uri);
                break;
            }
        }
        return Outcome.CONTINUE;
    }

    @Override
    public Outcome handleResponse(Exchange exc) throws Exception {
        String location = exc.getResponse().getHeader().getFirstValue(Header.LOCATION);
        for (String url : urlVSContext.keySet()) {
            if ((location + "/").startsWith(url + "/")) { // NO I18N
                exc.getResponse().getHeader().setValue(Header.LOCATION, location.substring(url.length()));
                break;
            }
        }
        return Outcome.CONTINUE;
    }

    public void setContextVSProduct(HashMap<String, String> contextVSProduct) {
        this.contextVSProduct = contextVSProduct;
    }

    /** Sets the URL to context map and adds to it the products already set. */
    public void setURLVSContext(HashMap<String, String> urlVSContext) {
        this.urlVSContext = urlVSContext;
        // Entries already set are copied in reverse so both maps stay inverses of each other.
        contextVSProduct.forEach((context, url) -> urlVSContext.put(url, context));
    }

    public void removeContext(String context) {
        // Also drops the URL the context pointed to, so it is no longer rewritten in responses.
        urlVSContext.remove(contextVSProduct.remove(context));
    }

    /** Routes context to productURL from now on. */
    public void updateContext(String context, String productURL) {
        // Removing first clears the old URL's reverse entry before the new pair is put in both
        // maps.
        removeContext(context);
        contextVSProduct.put(context, productURL);
        urlVSContext.put(productURL, context);
    }
}
