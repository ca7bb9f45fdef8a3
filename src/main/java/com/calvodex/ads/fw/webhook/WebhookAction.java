/*
 * Struts dispatch actions that save, update and delete webhook templates. Each method reads its
 * input from a request parameter, calls WebhookUtil, and writes a JSON result straight to the
 * response through CommonUtil.setResponseJSON. Every method returns null, so Struts forwards to no
 * view.
 */
package com.calvodex.ads.fw.webhook;

import com.adventnet.authentication.util.AuthUtil;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

public class WebhookAction extends DispatchAction {
    protected static final Logger LOGGER = Logger.getLogger("ADSLogger");

    public ActionForward saveWebhookTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{

        // webhookDetails must be a JSON object string. ID is then forced to -1 and USER_ID is set
        // from the logged-in user's credential, replacing any values the client sent.
        JSONObject webhookDetails = new JSONObject(request.getParameter("webhookDetails"));
        webhookDetails.put("ID", -1L);
        webhookDetails.put(WebhookConstants.USER_ID, AuthUtil.getUserCredential().getUserId());
        JSONObject resultJSON = new JSONObject();
        // WebhookUtil writes the outcome of the save into resultJSON, which is sent back as is.
        WebhookUtil.saveWebhookTemplate(webhookDetails, resultJSON);
        CommonUtil.setResponseJSON(response, resultJSON.toString());
        return null;
    }

    public ActionForward updateWebhookTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{

        JSONObject webhookDetails = new JSONObject(request.getParameter("webhookDetails"));
        JSONObject resultJSON = new JSONObject();
        boolean isSuccess = WebhookUtil.updateWebhookTemplate(webhookDetails);

        // On failure the response carries eSTATUS with a message key; on success it is the empty
        // object {}.
        if(!isSuccess) {
                resultJSON.put("eSTATUS", "ads.incident_workflow.error_occured");
        }
        CommonUtil.setResponseJSON(response, resultJSON.toString());
        return null;
    }

    public ActionForward deleteWebhookTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{

        // A missing or non-numeric webhookId makes parseLong throw NumberFormatException, which
        // propagates out of the action.
        Long webhookId = Long.parseLong(request.getParameter("webhookId"));
        JSONObject resultJSON = new JSONObject();
        boolean isSuccess = WebhookUtil.deleteWebhookTemplate(webhookId);

        if(!isSuccess) {
            resultJSON.put("eSTATUS", "ads.incident_workflow.error_occured");
        }
        CommonUtil.setResponseJSON(response, resultJSON.toString());
        return null;
    }
}
