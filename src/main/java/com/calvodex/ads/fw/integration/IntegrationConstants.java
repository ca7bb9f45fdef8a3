package com.calvodex.ads.fw.integration;

/**
 * Constants of the integration settings; none is read yet.
 */
public interface IntegrationConstants {
}
