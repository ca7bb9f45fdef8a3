package com.calvodex.ads.fw.iamapps.interfaces;

/**
 * A product's own SAML hooks, named by the product param SAML_IMPL_CLASS.
 */
public interface SAMLInterface {

	/** The URL users reach the product at; the SAML login and logout paths are appended to it. */
	String getProductAccessUrl() throws Exception;
}
