package com.calvodex.ads.fw.instanotification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.api.CreatorAPIHandler;
import com.calvodex.ads.fw.roboupdate.RoboUpdateUtil;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mails the update server's notifications for this product (report Insta_Notification_Report of
 * app INSTA_NOTIFICATION) to the admin through the SMTP server of the product params SMTP_HOST
 * and SMTP_PORT; each is sent once (ADSSentNotifications).
 */
public class InstaNotificationHandler {

    /**
     * True when the update server holds a notification for this product not yet sent.
     */
    public boolean isNotificationAvailable() throws Exception {
        return !getUnsentNotifications().isEmpty();
    }

    /**
     * Mails each unsent notification (SUBJECT, HTML MESSAGE) to the admin and records it as sent.
     */
    public void sendNotification() throws Exception {
        Properties props = new Properties();
        props.put("mail.smtp.host", CommonUtil.getProductParamValue("SMTP_HOST")); // NO I18N
        // Port 25 is used when SMTP_PORT has no value.
        props.put("mail.smtp.port", CommonUtil.getProductParamValue("SMTP_PORT", "25")); // NO I18N
        Session session = Session.getInstance(props);
        String email = RoboUpdateUtil.getEmail();
        Persistence persistence = CommonUtil.getPersistence();
        // The list is fetched again, so only notifications with no ADSSentNotifications row at
        // this moment are mailed.
        for (JSONObject notification : getUnsentNotifications()) {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(email));
            message.setRecipients(Message.RecipientType.TO, email);
            message.setSubject(notification.optString("SUBJECT"), "UTF-8"); // NO I18N
            message.setContent(notification.optString("MESSAGE"), "text/html; charset=UTF-8"); // NO I18N
            // The sent row is added only after send returns; if sending throws, the loop stops and
            // that notification stays unsent for the next run.
            Transport.send(message);
            DataObject dO = persistence.constructDataObject();
            Row row = new Row("ADSSentNotifications");
            // Stored as text, the form the lookup in getUnsentNotifications compares against.
            row.set("NOTIFICATION_ID", notification.get("NOTIFICATION_ID").toString());
            row.set("SENT_ON", System.currentTimeMillis());
            dO.addRow(row);
            persistence.add(dO);
        }
    }

    /**
     * Costs one ADSSentNotifications query per report record; records whose NOTIFICATION_ID is
     * already stored are dropped.
     */
    private List<JSONObject> getUnsentNotifications() throws Exception {
        String criteria = "PRODUCT_NAME==\"" + CommonUtil.getProductName() + "\""; // NO I18N
        JSONArray records = CreatorAPIHandler.getAllData("INSTA_NOTIFICATION", "Insta_Notification_Report", criteria).getJSONArray("Insta_Notification"); // NO I18N
        List<JSONObject> unsent = new ArrayList<JSONObject>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject notification = records.getJSONObject(i);
            // NOTIFICATION_ID is compared as text, matching how sendNotification stores it.
            Criteria sent = new Criteria(Column.getColumn("ADSSentNotifications", "NOTIFICATION_ID"), notification.get("NOTIFICATION_ID").toString(), QueryConstants.EQUAL);
            if (CommonUtil.getPersistence().get("ADSSentNotifications", sent).isEmpty()) {
                unsent.add(notification);
            }
        }
        return unsent;
    }
}
