/*
 * Shared names and codes for the webhook feature: table names, column names, template status, HTTP
 * methods, message body types and execution states. Other webhook classes use them to address
 * persistence rows, for example WebhookExecuteAction reading ADSWebhookAudit by AUDIT_ID.
 */
package com.calvodex.ads.fw.webhook;

public interface WebhookConstants {

    // TABLE_NAMES
    public static final String WEBHOOK_TEMPLATE_TABLE        = "ADSWebhookTemplates";
    /**
     * Table names passed as the table argument of persistence lookups and Column.getColumn.
     */
    public static final String WEBHOOK_PARAMS_TABLE          = "ADSWebhookParams";
    public static final String WEBHOOK_HEADERS_TABLE         = "ADSWebhookHeaders";
    public static final String WEBHOOK_AUDIT_TABLE           = "ADSWebhookAudit";

    // FIELD_NAMES
    public static final String WEBHOOK_ID            = "WEBHOOK_ID";
    /**
     * Column names, also used as JSON keys; for example USER_ID is put into webhookDetails by
     * WebhookAction.
     */
    public static final String NAME                  = "NAME";
    public static final String DESCRIPTION           = "DESCRIPTION";
    public static final String URL                   = "URL";
    public static final String STATUS                = "STATUS";
    public static final String USER_ID               = "USER_ID";

    public static final String CREATED_ON            = "CREATED_ON";
    public static final String LAST_MODIFIED         = "LAST_MODIFIED";

    public static final String METHOD                = "METHOD";
    public static final String MESSAGE_TYPE          = "MESSAGE_TYPE";
    public static final String MESSAGE_BODY          = "MESSAGE_BODY";
    public static final String VALUE                 = "VALUE";
    public static final String PARAM_ID              = "PARAM_ID";
    public static final String HEADER_ID             = "HEADER_ID";

    public static final String AUDIT_ID              = "AUDIT_ID";
    public static final String START_TIME            = "START_TIME";
    public static final String STATUS_MSG            = "STATUS_MSG";

    public static final String PARAM_NAME            = "PARAM_NAME";
    public static final String PARAM_VALUE           = "PARAM_VALUE";

    public static final String HEADER_NAME           = "HEADER_NAME";
    public static final String HEADER_VALUE          = "HEADER_VALUE";

    // Destination Status
    public static final int    STATUS_ENABLED        = 0;
    /**
     * Template status codes: 0 enables a destination and 1 disables it.
     */
    public static final int    STATUS_DISABLED       = 1;

    // HTTP Method Types
    public static final String METHOD_GET            = "GET";
    /**
     * HTTP method names kept as plain upper-case strings.
     */
    public static final String METHOD_POST           = "POST";
    public static final String METHOD_DELETE         = "DELETE";
    public static final String METHOD_PUT            = "PUT";

    // Message type
    public static final int    TYPE_NONE             = 0;
    /**
     * Body type codes: 0 means no body, 1 JSON, 2 XML.
     */
    public static final int    TYPE_JSON             = 1;
    public static final int    TYPE_XML              = 2;

    // Execution Status
    public static final int     STATUS_EXECUTING		= 1;
    /**
     * Execution states written to the audit STATUS column. WebhookExecuteAction stores SUCCESS (2)
     * or ERROR (3) when a run ends. These values overlap the template status codes, so the table
     * decides their meaning.
     */
    public static final int     STATUS_SUCCESS			= 2;
    public static final int     STATUS_ERROR			= 3;
}
