/*
 * Runs one webhook template on a pool thread and records the outcome in its ADSWebhookAudit row.
 * WebhookExecutionHandler registers the task under its audit id and submits it. run executes the
 * template through WebhookTemplate and writes STATUS_SUCCESS with the response text, or
 * STATUS_ERROR with a message key. It then deregisters itself from the handler and sets the
 * completion flag.
 */
package com.calvodex.ads.fw.webhook;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class WebhookExecuteAction implements Runnable {
    protected static final Logger LOGGER = Logger.getLogger("ADSLogger");
    private JSONObject webhookTemplate =       null;
    private Long auditId=null;
    /**
     * Stays false until run has finished every step, including removal from the handler.
     */
    private Boolean isCompleted;

    public WebhookExecuteAction(JSONObject webhookTemplate,Long auditId) {
        this.webhookTemplate =  webhookTemplate;
        this.auditId = auditId;
        this.isCompleted =false;
    }

    @Override
    public void run() {
        WebhookTemplate webhookTemplate = new WebhookTemplate(this.webhookTemplate);
        HashMap result = webhookTemplate.executeWebhookTemplate();
        // The result map must hold a Boolean under isSuccess; on success its response entry
        // becomes the status message.
        if(!(Boolean)result.get("isSuccess")) {
            updateAudit(WebhookConstants.STATUS_ERROR, "ads.incident_workflow.error_occured");
        }
        else{
            updateAudit(WebhookConstants.STATUS_SUCCESS, (String)result.get("response"));
        }
        // Removes the entry under the same auditId that addTask used as the key.
        WebhookExecutionHandler.getInstance().removeTask(auditId);
        this.isCompleted = true;
    }

    public Boolean getIsCompleted() {
        return this.isCompleted;
    }

    private void updateAudit(int status, String statusMsg){
        try {
            // Loads the audit row by AUDIT_ID. Any failure in the lookup or update is logged at
            // INFO and swallowed, so run still deregisters and completes.
            DataObject dataObj = CommonUtil.getPersistence().get(WebhookConstants.WEBHOOK_AUDIT_TABLE, new Criteria(Column.getColumn(WebhookConstants.WEBHOOK_AUDIT_TABLE, WebhookConstants.AUDIT_ID), auditId, QueryConstants.EQUAL));
            Row row = dataObj.getRow(WebhookConstants.WEBHOOK_AUDIT_TABLE);
            row.set(WebhookConstants.STATUS,   status);
            row.set(WebhookConstants.STATUS_MSG, statusMsg);
            dataObj.updateRow(row);
            CommonUtil.getPersistence().update(dataObj);
        }
        catch(Exception ex){
            LOGGER.log(Level.INFO, "", ex);
        }
    }

}
