/*
 * Gives every caller the same single builder, which creates one on-premise SSL, product and user
 * adapter when the class initializes and returns those same objects on each call.
 */
package com.calvodex.ads.fw.util;

import com.calvodex.ads.fw.common.product.ProductAdapter;
import com.calvodex.ads.fw.common.user.UserAdapter;
import com.calvodex.ads.fw.onpremise.product.OnpremProductImpl;
import com.calvodex.ads.fw.onpremise.ssl.OnpremSSLImpl;
import com.calvodex.ads.fw.onpremise.user.OnPremUserImpl;
import com.calvodex.ads.fw.ssl.SSLInterface;

/**
 * Hands out the on-premise implementations of the framework's adapters.
 */
public class ADSObjectBuilder {

    private static final ADSObjectBuilder INSTANCE = new ADSObjectBuilder();

    private final SSLInterface sslImpl = new OnpremSSLImpl();
    private final ProductAdapter productDataProvider = new OnpremProductImpl();
    private final UserAdapter userDataProvider = new OnPremUserImpl();

    /**
     * Private, so getInstance is the only way to reach the shared adapters.
     */
    private ADSObjectBuilder() {
    }

    public static ADSObjectBuilder getInstance() {
        return INSTANCE;
    }

    public SSLInterface getSSLImpl() {
        return sslImpl;
    }

    public ProductAdapter getProductDataProviderImpl() {
        return productDataProvider;
    }

    public UserAdapter getUserDataProviderImpl() {
        return userDataProvider;
    }
}
