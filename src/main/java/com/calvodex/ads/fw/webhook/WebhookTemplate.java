/*
 * Holds one webhook template: a target URL, HTTP method, message type and body, and lists of query
 * parameters and headers. It is built either from a JSON object or by loading the
 * ADSWebhookTemplates row with its ADSWebhookParams and ADSWebhookHeaders rows. serializeToJson
 * writes the same keys the JSON constructor reads. setRow copies the scalar fields into a
 * persistence row. executeWebhookTemplate sends an HTTP request built from the current fields and
 * reports the outcome in a map, and setUrl and setParams let a caller change the target before
 * sending.
 */
package com.calvodex.ads.fw.webhook;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.ssl.ADSURLConnection;
import com.calvodex.ads.fw.util.CommonUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebhookTemplate {
    protected static final Logger LOGGER = Logger.getLogger("ADSLogger");

    private Long id, userId, createdOn, lastModified;
    private String name, description, url, method, messageBody;
    private int status, messageType;
    /**
     * Each element is an object with NAME and VALUE; when loaded from the database it also carries
     * PARAM_ID or HEADER_ID.
     */
    private JSONArray params, headers;


    /**
     * Every key is read with a throwing getter, so a missing or mistyped key raises JSONException,
     * which is logged, and the fields after it keep their defaults (null or 0).
     */
    public WebhookTemplate(JSONObject webhookDetails){
        try{
            this.id = webhookDetails.getLong("ID");
            this.name = webhookDetails.getString("NAME");
            this.description = webhookDetails.getString("DESCRIPTION");
            this.url = webhookDetails.getString("URL");
            this.status = webhookDetails.getInt("STATUS");
            this.userId = webhookDetails.getLong("USER_ID");
            this.createdOn = webhookDetails.getLong("CREATED_ON");
            this.lastModified = webhookDetails.getLong("LAST_MODIFIED");
            this.method = webhookDetails.getString("METHOD");
            this.messageType = webhookDetails.getInt("MESSAGE_TYPE");
            this.messageBody = webhookDetails.getString("MESSAGE_BODY");
            this.params = webhookDetails.getJSONArray("PARAMS");
            this.headers = webhookDetails.getJSONArray("HEADERS");
        }
        catch(JSONException ex){
            LOGGER.log(Level.INFO, "",ex);
        }
    }

    /**
     * Any exception during loading is logged at INFO, leaving the fields not yet assigned at their
     * defaults while id stays set.
     */
    public WebhookTemplate(Long webhookId){
        try{
            this.id = webhookId;
            JSONObject webhookDetails = new JSONObject();

            SelectQuery query = new SelectQueryImpl(Table.getTable("ADSWebhookTemplates"));
            // Left joins keep the template row even when it has no parameters or headers.
            query.addJoin(new Join(Table.getTable("ADSWebhookTemplates"), Table.getTable("ADSWebhookParams"), new String[]{"WEBHOOK_ID"}, new String[]{"WEBHOOK_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join(Table.getTable("ADSWebhookTemplates"), Table.getTable("ADSWebhookHeaders"), new String[]{"WEBHOOK_ID"}, new String[]{"WEBHOOK_ID"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn("ADSWebhookTemplates", "*"));
            query.addSelectColumn(Column.getColumn("ADSWebhookParams", "*"));
            query.addSelectColumn(Column.getColumn("ADSWebhookHeaders", "*"));

            // Restricts the result to the single template whose WEBHOOK_ID equals the given id.
            query.setCriteria(new Criteria(Column.getColumn("ADSWebhookTemplates", "WEBHOOK_ID"), webhookId, QueryConstants.EQUAL));

            DataObject dataObj = CommonUtil.getPersistence().get(query);

            Row row = dataObj.getRow("ADSWebhookTemplates");
            this.name = (String)row.get("NAME");
            this.description = (String)row.get("DESCRIPTION");
            this.url = (String)row.get("URL");
            // The casts assume STATUS and MESSAGE_TYPE come back as Integer and the other columns
            // as String or Long; a mismatch throws and is caught below.
            this.status = (int)row.get("STATUS");
            this.userId = (Long)row.get("USER_ID");
            this.createdOn = (Long)row.get("CREATED_ON");
            this.lastModified = (Long)row.get("LAST_MODIFIED");
            this.method = (String)row.get("METHOD");
            this.messageType = (int)row.get("MESSAGE_TYPE");
            this.messageBody = (String)row.get("MESSAGE_BODY");

            // Each parameter row becomes a NAME/VALUE object, the shape executeWebhookTemplate
            // reads when building the query string.
            Iterator it = dataObj.getRows("ADSWebhookParams");
            this.params = new JSONArray();
            while(it.hasNext())
            {
                JSONObject obj = new JSONObject();
                row = (Row) it.next();
                obj.put("PARAM_ID", row.get("PARAM_ID"));
                obj.put("NAME", row.get("NAME"));
                obj.put("VALUE", row.get("VALUE"));
                this.params.put(obj);
            }

            it = dataObj.getRows("ADSWebhookHeaders");
            this.headers = new JSONArray();
            while(it.hasNext())
            {
                JSONObject obj = new JSONObject();
                row = (Row) it.next();
                obj.put("HEADER_ID", row.get("HEADER_ID"));
                obj.put("NAME", row.get("NAME"));
                obj.put("VALUE", row.get("VALUE"));
                this.headers.put(obj);
            }
        }
        catch(Exception ex){
            LOGGER.log(Level.INFO, "",ex);
        }
    }

    /**
     * Only the scalar columns are written; id, params and headers are left out of the row.
     */
    public void setRow(Row row){
        try{
            row.set("NAME", this.name);
            row.set("DESCRIPTION", this.description);
            row.set("URL", this.url);
            row.set("STATUS", this.status);
            row.set("USER_ID", this.userId);
            row.set("CREATED_ON", this.createdOn);
            row.set("LAST_MODIFIED", this.lastModified);
            row.set("METHOD", this.method);
            row.set("MESSAGE_TYPE", this.messageType);
            row.set("MESSAGE_BODY", this.messageBody);
        }
        catch(Exception ex){
            LOGGER.log(Level.INFO, "",ex);
        }
    }

    public JSONObject serializeToJson(){
        JSONObject webhookTemplate = new JSONObject();
        try {
            webhookTemplate.put("ID", this.id);
            webhookTemplate.put("NAME", this.name);
            webhookTemplate.put("DESCRIPTION", this.description);
            webhookTemplate.put("URL", this.url);
            webhookTemplate.put("STATUS", this.status);
            webhookTemplate.put("USER_ID", this.userId);
            webhookTemplate.put("CREATED_ON", this.createdOn);
            webhookTemplate.put("LAST_MODIFIED", this.lastModified);
            webhookTemplate.put("METHOD", this.method);
            webhookTemplate.put("MESSAGE_TYPE", this.messageType);
            webhookTemplate.put("MESSAGE_BODY", this.messageBody);
            webhookTemplate.put("PARAMS", this.params);
            webhookTemplate.put("HEADERS", this.headers);
        }
        catch (Exception ex){
            LOGGER.log(Level.INFO, "",ex);
        }
        return webhookTemplate;
    }

    /**
     * Returns isSuccess in every path, plus showResponse and response once a response has been
     * received.
     */
    public HashMap executeWebhookTemplate(){
        HashMap result = new HashMap();
        BufferedReader rd = null;
        try{
            StringBuilder modifiedUrl = new StringBuilder();
            modifiedUrl.append(this.url);
            StringBuilder paramStr = new StringBuilder();
            // Joins URL-encoded pairs with '&'; for example params q="a b" and x="1" give
            // "q=a+b&x=1".
            for(int i=0; i<this.params.length(); i++)
            {
                if(i > 0)
                    paramStr.append("&");
                JSONObject param = (JSONObject)this.params.get(i);
                paramStr.append(URLEncoder.encode(param.getString("NAME")) + "=" + URLEncoder.encode(param.getString("VALUE")));
            }
            if(this.method.equalsIgnoreCase("GET") && this.params.length() > 0)
            {
                modifiedUrl.append(modifiedUrl.indexOf("?") == -1 ? "?" : "&");
                modifiedUrl.append(paramStr.toString());
            }
            // 75000 is passed as the timeout argument to openADSURLConnection.
            int timeout = 75000;
            HttpURLConnection connection = ADSURLConnection.openADSURLConnection(modifiedUrl.toString(), timeout, this.method);
            // The default Content-Type comes from messageType and is set before the header loop,
            // so a template header named Content-Type replaces it.
            connection.setRequestProperty("Content-Type", this.messageType == WebhookConstants.TYPE_JSON ? "application/json" : this.messageType == WebhookConstants.TYPE_XML ? "application/xml" : "application/x-www-form-urlencoded");
            for(int i=0; i<this.headers.length(); i++)
            {
                JSONObject header = (JSONObject)this.headers.get(i);
                connection.setRequestProperty(header.getString("NAME"), header.getString("VALUE"));
            }
            // A POST body is the encoded parameter string when messageType is TYPE_NONE, otherwise
            // messageBody, and Content-Length is its UTF-8 byte count.
            if(this.method.equalsIgnoreCase("POST"))
            {
                byte[] paramBytes = (this.messageType == WebhookConstants.TYPE_NONE ? paramStr.toString() : this.messageBody).getBytes("UTF-8");
                connection.setRequestProperty("Content-Length",String.valueOf(paramBytes.length));
                connection.getOutputStream().write(paramBytes);
            }
            // Reading the response code completes the request if it has not already been sent.
            int status = connection.getResponseCode();
            // String.valueOf turns a missing content type into "null", which matches none of the
            // readable types below.
            String contentType = String.valueOf(connection.getContentType()).toLowerCase();
            int len = connection.getContentLength();

            // Any status below 400, including redirects, counts as success and is read from the
            // input stream; 400 and above is read from the error stream.
            if (status < 400) {
                rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                result.put("isSuccess", true);
            }
            else {
                rd = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                result.put("isSuccess", false);
            }
            boolean showResponse = false;
            // Only JSON, HTML, plain text or XML bodies are read into the result; other content
            // types leave response unset.
            if(contentType.contains("application/json") || contentType.contains("text/html") || contentType.contains("text/plain") || contentType.contains("text/xml"))
            {
                showResponse = true;
            }
            result.put("showResponse", showResponse);
            LOGGER.log(Level.FINE, "HTTP request error code :: " + status);
            if(showResponse)
            {
                String line = "";
                StringBuilder response = new StringBuilder();
                // Lines are rejoined with the platform separator, which also ends the last line.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append(System.lineSeparator());
                }
                result.put("response",response.toString());
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.INFO, "",e);
            result.put("isSuccess", false);
        }
        finally{
            // The reader exists only once a response stream was opened; a failure while closing it
            // is logged and does not change the result.
            if(rd != null){
                try{
                    rd.close();
                }catch(Exception ex){
                    LOGGER.log(Level.INFO, "",ex);
                }
            }
        }
        return result;
    }

    public Long getId(){
        return this.id;
    }
    public String getUrl(){
        return this.url;
    }
    public JSONArray getParams(){
        return this.params;
    }
    /**
     * Replaces the URL used by the next executeWebhookTemplate call; setRow also writes it to the
     * URL column.
     */
    public void setUrl(String url){
        this.url = url;
    }
    /**
     * The array is stored as given and is read directly by executeWebhookTemplate and
     * serializeToJson.
     */
    public void setParams(JSONArray params){
        this.params = params;
    }
}
