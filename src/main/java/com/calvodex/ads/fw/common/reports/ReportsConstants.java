/*
 * Gathers the string names used by the reports code: database table names, column names, operation
 * keys and a few fixed values. Interface fields are implicitly public static final, so each is a
 * compile-time constant that referencing classes copy in when compiled.
 */
package com.calvodex.ads.fw.common.reports;

public interface ReportsConstants {
    
    /**
     * Table names; REPORTS and MULTIREPORT_MAPPING are the ones BaseReports and Reports query.
     */
    String REPORTS_HANDLERS = "FwReportsHandlers";
    String REPORTS_MODULES = "FwReportsModules";
    String REPORTS_CATEGORIES = "FwReportsCategories";
    String REPORTS_GROUPS = "FwReportsGroups";
    String REPORTS_TYPES = "FwReportsTypes";
    String REPORTS = "FwReports";
    String REPORTS_VS_FIELDS = "FwReportsVsADSFields";
    String REPORTS_VIEWS_TYPES = "FwReportsViewsTypes";
    String REPORTS_VIEWS = "FwReportsViews";
    String REPORTS_VIEWS_ROWS = "FwReportsViewsRows";
    String REPORTS_VIEWS_COLUMNS = "FwReportsViewsColumns";
    String REPORTS_VIEWS_COLUMN_VALUES = "FwReportsViewsColumnValues";
    String MULTIREPORT_MAPPING = "FwMultiReportMapping";
    String REPORTS_CATEGORIES_VS_USERS = "FwReportsCategoriesVsUsers";
    String REPORTS_GROUPS_VS_USERS = "FwReportsGroupsVsUsers";
    String REPORTS_VS_USERS = "FwReportsVsUsers";
    String USER_REPORTS_FAVOURITES = "FwUserFavouriteReports";
    String USER_REPORTS_DEFAULTS = "FwUserDefaultReports";
    
    /**
     * ID column names; REPORT_ID serves as the key column for both the reports and multi-report
     * mapping tables.
     */
    String MODULE_ID = "MODULE_ID";
    String CATEGORY_ID = "CATEGORY_ID";
    String GROUP_ID = "GROUP_ID";
    String REPORT_ID = "REPORT_ID";
    String REFERENCE_REPORT_ID = "REFERENCE_REPORT_ID";
    String VIEW_ID = "VIEW_ID";
    String ROW_ID = "ROW_ID";
    String COLUMN_ID = "COLUMN_ID";
    String COLUMN_VALUE_ID = "COLUMN_VALUE_ID";
    String REPORT_TYPE_ID = "REPORT_TYPE_ID";
    String VIEW_TYPE_ID = "VIEW_TYPE_ID";
    String USER_ID = "USER_ID";
    
    String MODULE_NAME = "MODULE_NAME";
    String CATEGORY_NAME = "CATEGORY_NAME";
    String GROUP_NAME = "GROUP_NAME";
    String REPORT_NAME = "REPORT_NAME";
    String VIEW_NAME = "VIEW_NAME";
    String ROW_NAME = "ROW_NAME";
    String COLUMN_NAME = "COLUMN_NAME";
    String COLUMN_VALUE_NAME = "COLUMN_VALUE_NAME";
    
    /**
     * DISPLAY_NAME is read from both the reports row and the multi-report mapping rows.
     */
    String DISPLAY_NAME = "DISPLAY_NAME";
    String IS_ENABLED = "IS_ENABLED";
    String IS_VISIBLE = "IS_VISIBLE";
    String IS_PREDEFINED = "IS_PREDEFINED";
    String HAS_VIEWS = "HAS_VIEWS";
    String CRITERIA = "CRITERIA";
    String PRIORITY = "PRIORITY";
    String REPORT_TYPE = "REPORT_TYPE";
    String VIEW_TYPE = "VIEW_TYPE";
    
    String ICON = "ICON";
    /**
     * The constant name and its value differ: the column string is HANDLER_CLASS.
     */
    String HANDLER_CLASS_NAME = "HANDLER_CLASS";
    String VALUE = "VALUE";
    String KEY = "KEY";
    String OPERATION = "OPERATION";
    
    /**
     * Operation keys; five of these constant names omit the GET_ prefix their values carry, so
     * compare against the value, not the name.
     */
    String OUTER_FRAME_DATA = "GET_OUTER_FRAME_DATA";
    String INNER_FRAME_DATA = "GET_INNER_FRAME_DATA";
    String VIEW_TAB_DATA = "GET_VIEW_TAB_DATA";
    String TOP_LEAST_DATA = "GET_TOP_LEAST_DATA";
    String GET_FILTER_FIELDS = "GET_FILTER_FIELDS";
    String GET_FIELDS = "GET_FIELDS";
    String SAVE_FIELDS = "SAVE_FIELDS";
    String FAV_DEF_STATUS = "GET_FAV_DEF_STATUS";
    String GET_FAVORITES = "GET_FAVORITES";
    String ADD_FAVORITE = "ADD_FAVORITE";
    String REMOVE_FAVORITE = "REMOVE_FAVORITE";
    String SET_DEFAULT = "SET_DEFAULT";
    String REMOVE_DEFAULT = "REMOVE_DEFAULT";
    
    String REPORTS_TOP_LEAST_ADAPTER = "REPORTS_TOP_LEAST_ADAPTER";
    String REPORTS_FIELD_INFO = "REPORTS_FIELD_INFO";
    
    /**
     * A single asterisk, kept as a string rather than a char.
     */
    String ALL = "*";
    
    String CUSTOM_REPORTS = "Custom Reports";
    
    /**
     * The only numeric constant; as a compile-time int it is inlined, so changing it requires
     * recompiling the classes that read it.
     */
    int REPORTS_FAVORITE_LIMIT = 20;

}
