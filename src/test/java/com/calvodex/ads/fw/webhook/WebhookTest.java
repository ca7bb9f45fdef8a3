/*
 * Starts one local HTTP server for the class that echoes back what a webhook sent, then exercises
 * webhook templates in two ways. It saves, updates and deletes templates through the WebhookAction
 * Struts action using HostFakes.dispatch. It also runs templates through WebhookExecutionHandler.
 * A run gives no direct result: it inserts an audit row in the executing state, queues the task
 * and polls the database until the status changes, so every run assertion reads that audit row.
 */
package com.calvodex.ads.fw.webhook;

import static com.calvodex.ads.fw.api.servlet.HostFakes.dispatch;
import static org.junit.Assert.*;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.util.CommonUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Webhook templates over the Struts action, and webhook runs against a local server. */
public class WebhookTest {

    /**
     * Shared by all tests. It is started once in startServer and stopped in stopServer.
     */
    private static HttpServer server;
    /**
     * The server's root URL with the port it actually bound; templates append a path to it.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so base is built only after start from the
        // bound address.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            // /empty answers 204 with length -1, meaning no body and no content type, to check
            // that such a reply still counts as success.
            if (ex.getRequestURI().getPath().equals("/empty")) {
                ex.sendResponseHeaders(204, -1);
                ex.close();
                return;
            }
            // The reply echoes the query, the X-H header, the content type and the body. For
            // example, a GET with param a=1 and header X-H: v gives "got a=1 v " followed by the
            // content type and body.
            byte[] body = ("got " + ex.getRequestURI().getQuery() + " " + ex.getRequestHeaders().getFirst("X-H") + " " + ex.getRequestHeaders().getFirst("Content-Type")
                    + " " + new String(ex.getRequestBody().readAllBytes())).getBytes();
            ex.getResponseHeaders().set("Content-Type", "text/plain");
            // /fail sends the same echo but with status 500, which a run must record as an error.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * A GET template with one query param a=1, one header X-H: v and an empty body. Tests change
     * METHOD, MESSAGE_TYPE or MESSAGE_BODY with put, and run adds ID and USER_ID.
     */
    private static JSONObject details(String url) {
        return new JSONObject().put("NAME", "hook").put("DESCRIPTION", "d").put("URL", url).put("STATUS", 0).put("METHOD", "GET").put("MESSAGE_TYPE", 0)
                .put("MESSAGE_BODY", "").put("PARAMS", new JSONArray().put(new JSONObject().put("NAME", "a").put("VALUE", "1")))
                .put("HEADERS", new JSONArray().put(new JSONObject().put("NAME", "X-H").put("VALUE", "v")));
    }

    @Test
    public void templateIsSavedUpdatedAndDeletedOverStruts() throws Exception {
        // The action saves the template for the user bound to the thread, so user 7 is bound only
        // around this dispatch. The stored USER_ID of 7 checks this.
        AuthUtil.setUserCredential(new Credential(7L, 7L));
        StringWriter out = new StringWriter();
        dispatch(new WebhookAction(), Map.of("methodToCall", "saveWebhookTemplate", "webhookDetails", details(base + "/hook").toString()), out);
        AuthUtil.setUserCredential(null);
        Long id = new JSONObject(out.toString()).getLong("ID");
        JSONObject stored = new WebhookTemplate(id).serializeToJson();
        assertEquals("saved for the signed-in user", 7L, stored.getLong("USER_ID"));
        assertEquals("a", stored.getJSONArray("PARAMS").getJSONObject(0).getString("NAME"));
        assertEquals(1, stored.getJSONArray("HEADERS").length());

        // The stored JSON keeps its ID and CREATED_ON, so the update targets the same template;
        // only the URL changes and the params are cleared.
        stored.put("URL", base + "/other").put("PARAMS", new JSONArray());
        dispatch(new WebhookAction(), Map.of("methodToCall", "updateWebhookTemplate", "webhookDetails", stored.toString()), new StringWriter());
        WebhookTemplate changed = new WebhookTemplate(id);
        assertEquals(base + "/other", changed.getUrl());
        assertEquals(0, changed.getParams().length());
        // An update must keep the original creation time.
        assertEquals(stored.getLong("CREATED_ON"), changed.serializeToJson().getLong("CREATED_ON"));

        dispatch(new WebhookAction(), Map.of("methodToCall", "deleteWebhookTemplate", "webhookId", id.toString()), new StringWriter());
        assertNull(CommonUtil.getPersistence().get("ADSWebhookTemplates", criteria("ADSWebhookTemplates", "WEBHOOK_ID", id)).getRow("ADSWebhookTemplates"));
        StringWriter failed = new StringWriter();
        // Updating the deleted template reports the error key in eSTATUS of the reply rather than
        // throwing.
        dispatch(new WebhookAction(), Map.of("methodToCall", "updateWebhookTemplate", "webhookDetails", stored.toString()), failed);
        assertEquals("ads.incident_workflow.error_occured", new JSONObject(failed.toString()).getString("eSTATUS"));
    }

    @Test
    public void runSetsAuditToSuccessWithTheReply() throws Exception {
        Row audit = run(details(base + "/hook"));
        assertEquals(WebhookConstants.STATUS_SUCCESS, audit.get("STATUS"));
        // The actual message is passed as the assertion text so a failure shows the real reply.
        assertTrue((String) audit.get("STATUS_MSG"), ((String) audit.get("STATUS_MSG")).startsWith("got a=1 v "));
        assertEquals("a reply with no content type", WebhookConstants.STATUS_SUCCESS, run(details(base + "/empty")).get("STATUS"));
    }

    @Test
    public void jsonTemplateIsPostedAsItsBody() throws Exception {
        Row audit = run(details(base + "/hook").put("METHOD", "POST").put("MESSAGE_TYPE", WebhookConstants.TYPE_JSON).put("MESSAGE_BODY", "{\"k\":1}"));
        // A JSON POST sends MESSAGE_BODY as is with an application/json content type. With no
        // query string, the echo shows "null" for the query.
        assertEquals("got null v application/json {\"k\":1}", ((String) audit.get("STATUS_MSG")).trim());
    }

    @Test
    public void failedRunSetsAuditToError() throws Exception {
        Row audit = run(details(base + "/fail"));
        assertEquals(WebhookConstants.STATUS_ERROR, audit.get("STATUS"));
        // On a 500 reply the audit keeps the generic error key, not the server's reply text.
        assertEquals("ads.incident_workflow.error_occured", audit.get("STATUS_MSG"));
    }

    /**
     * Saves the template directly through WebhookUtil for user 1 and reads the new ID from result.
     * It then inserts an audit row and runs the template. It returns the audit row once its status
     * leaves executing.
     */
    private static Row run(JSONObject details) throws Exception {
        JSONObject result = new JSONObject();
        WebhookUtil.saveWebhookTemplate(details.put("ID", -1L).put("USER_ID", 1L), result);
        Long id = result.getLong("ID");
        DataObject dataObj = CommonUtil.getPersistence().constructDataObject();
        // The row starts as executing so the loop below can tell when the task has finished; its
        // AUDIT_ID is read back after add.
        Row audit = new Row("ADSWebhookAudit");
        audit.set("WEBHOOK_ID", id);
        audit.set("STATUS", WebhookConstants.STATUS_EXECUTING);
        dataObj.addRow(audit);
        CommonUtil.getPersistence().add(dataObj);
        Long auditId = (Long) audit.get("AUDIT_ID");

        WebhookTemplate template = new WebhookTemplate(id);
        WebhookExecutionHandler.getInstance().addTask(new WebhookExecuteAction(template.serializeToJson(), auditId), auditId);
        // Polls up to 100 times at 100 ms, about ten seconds. If the time runs out, the last row
        // read is returned still executing, and the caller's status assertion then fails.
        for (int i = 0; i < 100; i++) {
            audit = CommonUtil.getPersistence().get("ADSWebhookAudit", criteria("ADSWebhookAudit", "AUDIT_ID", auditId)).getRow("ADSWebhookAudit");
            if (!Integer.valueOf(WebhookConstants.STATUS_EXECUTING).equals(audit.get("STATUS"))) {
                break;
            }
            Thread.sleep(100);
        }
        return audit;
    }

    /**
     * An equality match of one column of the table against the given id.
     */
    private static Criteria criteria(String table, String column, Long id) {
        return new Criteria(Column.getColumn(table, column), id, QueryConstants.EQUAL);
    }
}
