/*
 * Runs promotion, patch check and notification jobs against an UpdateServer on port 8091, loaded
 * from a JSON data file. The default locale is set to the US for each test and restored
 * afterwards. The promotion tests follow which footer promotion a user gets as audits mark earlier
 * ones viewed or closed, then check view counts and audit totals. The patch tests seed an
 * installed patch row and read the lists CheckPatchVersion derives. The notification test receives
 * its mail on a local GreenMail SMTP server.
 */
package com.calvodex.ads.fw.roboupdate;

import static org.junit.Assert.*;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.api.CreatorAPIHandler;
import com.calvodex.ads.fw.instanotification.InstaNotificationTask;
import com.calvodex.ads.fw.promotion.PromotionConstants;
import com.calvodex.ads.fw.promotion.PromotionHandler;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.ads.stubs.UpdateServer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs served by the update server stand-in: footer promotion, patch check, insta notification.
 */
public class UpdateServerJobsTest {

    private HttpServer server;
    /**
     * Captured when the instance is built, before start changes it, so stop can put it back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void start() throws Exception {
        server = UpdateServer.start(8091, "stubs/update-server/data.json");
        // Promotions are matched on the default locale's country; noCountryNoPromotion switches to
        // a locale that has none.
        Locale.setDefault(Locale.US);
    }

    @After
    public void stop() {
        server.stop(0);
        Locale.setDefault(locale);
    }

    /** Unlicensed, US: ALL, the admin's mail id and Leads match in order; viewed or closed ones are skipped. */
    @Test
    public void footerPromotion() throws Exception {
        File image = new File(System.getProperty("server.home"), "images/promotion_101.png");
        try {
            // User 9001 gets promotion 101 first; its image is stored under server.home/images,
            // and finally deletes it along with the images for 103 and 105.
            JSONObject promotion = PromotionHandler.getFooterPromotion(9001L);
            assertEquals("101", promotion.getString("PROMOTION_ID"));
            assertEquals("promotion_101.png", promotion.getString("IMAGE_URL"));
            // The stored image bytes must equal stubs/update-server/promotion.png.
            assertArrayEquals(Files.readAllBytes(new File("stubs/update-server/promotion.png").toPath()), PromotionHandler.getPromotionImage("promotion_101.png"));
            // Viewing 101 moves the user on to 103, closing 103 moves to 105, and viewing 105
            // leaves none.
            PromotionHandler.addPromotionAudit(9001L, "101", PromotionConstants.STATUS_VIEWED);
            assertEquals("103", PromotionHandler.getFooterPromotion(9001L).getString("PROMOTION_ID"));
            PromotionHandler.addPromotionAudit(9001L, "103", PromotionConstants.STATUS_CLOSED);
            assertEquals("105", PromotionHandler.getFooterPromotion(9001L).getString("PROMOTION_ID"));
            PromotionHandler.addPromotionAudit(9001L, "105", PromotionConstants.STATUS_VIEWED);
            assertNull(PromotionHandler.getFooterPromotion(9001L));
        } finally {
            new File(image.getParent(), "promotion_103.png").delete();
            new File(image.getParent(), "promotion_105.png").delete();
            image.delete();
        }
    }

    @Test
    public void noCountryNoPromotion() {
        // ENGLISH has no country, so no promotion matches.
        Locale.setDefault(Locale.ENGLISH);
        assertNull(PromotionHandler.getFooterPromotion(9002L));
    }

    @Test
    public void updateFooterViewCountSetsLeadsCount() throws Exception {
        PromotionHandler.updateFooterViewCount("104");
        // Reads the record back through CreatorAPIHandler with the criteria PROMOTION_ID==104 to
        // see what the update wrote.
        JSONObject record = CreatorAPIHandler.getAllData("FOOTER_PROMOTION", "Web_Notification_Report", "PROMOTION_ID==104").getJSONArray("Web_Notification").getJSONObject(0);
        assertEquals("-1", record.getString("LEADS_VIEW_COUNT"));
        assertEquals("0", record.getString("CUSTOMERS_VIEW_COUNT"));
    }

    @Test
    public void promotionAuditCounts() {
        // Two users view 777 and one closes it, giving VIEWED_COUNT 2 and CLOSED_COUNT 1, each
        // keyed by promotion id.
        PromotionHandler.addPromotionAudit(9003L, "777", PromotionConstants.STATUS_VIEWED);
        PromotionHandler.addPromotionAudit(9004L, "777", PromotionConstants.STATUS_VIEWED);
        PromotionHandler.addPromotionAudit(9003L, "777", PromotionConstants.STATUS_CLOSED);
        JSONObject audit = PromotionHandler.getPromotionAudit();
        assertEquals(2, audit.getJSONObject("VIEWED_COUNT").getInt("777"));
        assertEquals(1, audit.getJSONObject("CLOSED_COUNT").getInt("777"));
    }

    /** 6101 is installed, 6105 reached its limit; 6104's limit 0 is unlimited and it is the latest. */
    @Test
    public void patchCheck() throws Exception {
        // Seeds one ADSInstalledPatches row for ADSuite at build 6050 before the check reads
        // installed patches.
        DataObject dO = CommonUtil.getPersistence().constructDataObject();
        Row row = new Row("ADSInstalledPatches");
        row.set("PRODUCT_NAME", "ADSuite");
        row.set("BUILD_NO", 6050L);
        dO.addRow(row);
        CommonUtil.getPersistence().add(dO);
        CheckPatchVersion check = new CheckPatchVersion();
        assertTrue(check.isPatchAvailableForDownload("ADSuite"));
        List<String> builds = new ArrayList<String>();
        for (Properties patch : check.getPatchList()) {
            builds.add(patch.getProperty("BUILD_NO"));
        }
        assertEquals(List.of("6102", "6104"), builds);
        assertEquals("6104", check.getLatestPatchDetailsForDownload().getProperty("BUILD_NO"));
        // The two getters differ: getLatestPatchDetailsForDownload answers 6104, while
        // getLatestPatchDetails answers 6101.
        assertEquals("6101", check.getLatestPatchDetails().getProperty("BUILD_NO"));
    }

    @Test(expected = Exception.class)
    public void patchCheckFailsWhenServerDown() throws Exception {
        // With the server stopped, the check must throw rather than report that no patch is
        // available.
        server.stop(0);
        new CheckPatchVersion().isPatchAvailableForDownload("ADSuite");
    }

    /** Notifications 1 and 2 of ADSuite are mailed to the admin once; 3 is another product's. */
    @Test
    public void instaNotificationMailedOnce() throws Exception {
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP);
        mail.start();
        try {
            // Runs the task twice yet expects two messages, so a notification already mailed is
            // not sent again.
            new InstaNotificationTask().executeTask(null);
            new InstaNotificationTask().executeTask(null);
            MimeMessage[] messages = mail.getReceivedMessages();
            assertEquals(2, messages.length);
            assertEquals("Security update available", messages[0].getSubject());
            // Messages arrive in notification order, 1 before 2.
            assertEquals("Scheduled maintenance", messages[1].getSubject());
            assertEquals("admin@localhost", messages[0].getAllRecipients()[0].toString());
        } finally {
            mail.stop();
        }
    }
}
