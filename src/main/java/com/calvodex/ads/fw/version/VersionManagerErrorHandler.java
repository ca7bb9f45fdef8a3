package com.calvodex.ads.fw.version;

import com.calvodex.ads.fw.util.ADSErrorHandler;

/**
 * The error objects of VersionManager: those of ADSErrorHandler.
 */
public class VersionManagerErrorHandler extends ADSErrorHandler {
}
