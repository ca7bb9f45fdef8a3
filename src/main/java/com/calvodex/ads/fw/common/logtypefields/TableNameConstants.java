/*
 * Names the tables and columns of four log-type tables as string constants, one nested class per
 * table, each with a TABLE value and then its column names. The nested classes hold only
 * constants, so they are read as qualified names such as ADSFIELDS.TABLE and never need an
 * instance.
 */
package com.calvodex.ads.fw.common.logtypefields;

public class TableNameConstants {
    
    public final class ADSLOGTYPES
    {
        public static final String TABLE = "ADSLogTypes";
        
        public static final String LOGTYPE_ID = "LOGTYPE_ID";
        public static final String NAME = "NAME";
        public static final String IS_PREDEFINED = "IS_PREDEFINED";
        public static final String PRIORITY = "PRIORITY";
        public static final String SERVER_VALUE = "SERVER_VALUE";
    }
    
    /**
     * Its LOGTYPE_ID holds the same string as ADSLOGTYPES.LOGTYPE_ID, while its field column is
     * LOG_FIELD_ID rather than the FIELD_ID name used in ADSFIELDS.
     */
    public final class ADSLOGTYPEVSFIELDS
    {
        public static final String TABLE = "ADSLogTypeVsFields";
        
        public static final String MAP_ID = "MAP_ID";
        public static final String LOGTYPE_ID = "LOGTYPE_ID";
        public static final String LOG_FIELD_ID = "LOG_FIELD_ID";
        public static final String IS_VIEW_FIELD = "IS_VIEW_FIELD";
        public static final String PRIORITY = "PRIORITY";
        public static final String IS_INDEXED_FIELD = "IS_INDEXED_FIELD";
        
    }
    
    public final class ADSFIELDS
    {
        public static final String TABLE = "ADSFields";
        
        public static final String FIELD_ID = "FIELD_ID";
        public static final String NAME = "NAME";
        public static final String IS_PREDEFINED = "IS_PREDEFINED";
        public static final String FIELD_TYPE = "FIELD_TYPE";
        public static final String RUN_TIME_TYPE = "RUN_TIME_TYPE";
    }

    /**
     * MAP_ID here is the same string as ADSLOGTYPEVSFIELDS.MAP_ID.
     */
    public final class ADSLOGTYPEFIELDVALUEOPTIONS
    {
        public static final String TABLE = "ADSLogTypeFieldValueOptions";
        
        public static final String MAP_ID = "MAP_ID";
        public static final String INDEX_VALUE = "INDEX_VALUE";
        public static final String VIEW_VALUE = "VIEW_VALUE";
        public static final String PRIORITY = "PRIORITY";
    }
    
}
