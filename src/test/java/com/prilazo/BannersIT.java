/*
 * Exercises the public banner pages and the admin banner page against rows inserted directly with
 * SQL. Helpers create a banner type per test and banners whose live and remove times are SQL
 * expressions relative to NOW(). This lets each test set up live, future and expired banners
 * before requesting pages. Display and click counters and saved fields are then read back with
 * SQL.
 */
package com.prilazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** Showing live banners, counting displays and click-throughs, and managing banners. */
class BannersIT extends WebTest {
    /**
     * Each call inserts a fresh type, asset type 3 with a 468 by 60 display size, and returns its
     * id, so a test only sees its own banners.
     */
    static int bannerType(String name) throws Exception {
        return sql("INSERT INTO bannerTypes (bannerTypeName, assetTypeId, displayWidth, displayHeight) VALUES ('" + name + "', 3, 468, 60)");
    }

    /** A banner of the type whose image is a new asset; live and remove are SQL expressions. */
    static int banner(int typeId, String name, String live, String remove) throws Exception {
        // A banner needs an image asset, so an asset row named after the banner is inserted first.
        int assetId = sql("INSERT INTO assets (assetTypeId, fileName, fileByteSize, fileExtension, fileCaption, assetWidth, assetHeight) VALUES (3, '" + name + "', 10, 'png', '', 468, 60)");
        // live and remove are spliced in unquoted, so callers pass expressions such as NOW() -
        // INTERVAL 1 DAY, or NULL for no remove date.
        return sql("INSERT INTO banners (bannerTypeId, bannerName, linkUrl, assetId, dateLive, dateRemove) VALUES (" + typeId + ", '" + name + "', 'http://example.com/" + name + "', " + assetId + ", " + live + ", " + remove + ")");
    }

    static String assetOf(int bannerId) throws Exception {
        return value("SELECT assetId FROM banners WHERE bannerId=" + bannerId);
    }

    @Test
    void liveBannersAreShownAndCounted() throws Exception {
        int typeId = bannerType("Side");
        int older = banner(typeId, "older", "NOW() - INTERVAL 5 DAY", "NULL");
        int newer = banner(typeId, "newer", "NOW() - INTERVAL 1 DAY", "NOW() + INTERVAL 1 DAY");
        int future = banner(typeId, "future", "NOW() + INTERVAL 1 DAY", "NULL");
        int removed = banner(typeId, "removed", "NOW() - INTERVAL 5 DAY", "NOW() - INTERVAL 1 DAY");
        int otherType = banner(bannerType("Other"), "othertype", "NOW() - INTERVAL 1 DAY", "NULL");

        String page = get("/banners/index.jsp?bannerTypeId=" + typeId).body();
        // The image path uses the first letter of the file name, the name and the asset id under
        // data/banners, and the link goes through click.jsp rather than straight to linkUrl.
        assertTrue(page.contains("<a href=\"/banners/click.jsp?bannerId=" + newer + "\" target=\"_blank\"><img src=\"/data/banners/n/newer_" + assetOf(newer) + ".png\" border=\"0\" /></a>"), page);
        // Newer went live later and is expected first, so live banners are listed latest live date
        // first.
        assertTrue(page.indexOf("bannerId=" + newer) < page.indexOf("bannerId=" + older));
        // Only banners of the requested type that are already live and have no remove date, or one
        // still ahead, are shown.
        assertFalse(page.contains("bannerId=" + future) || page.contains("bannerId=" + removed) || page.contains("bannerId=" + otherType));
        get("/banners/index.jsp?bannerTypeId=" + typeId);
        // Each page load counts a display for each shown banner: two loads give 2, while the
        // never-shown future banner stays at 0.
        assertEquals("2", value("SELECT displayed FROM banners WHERE bannerId=" + newer));
        assertEquals("0", value("SELECT displayed FROM banners WHERE bannerId=" + future));
    }

    @Test
    void clickThroughCountsAndRedirects() throws Exception {
        int bannerId = banner(bannerType("Click"), "clickme", "NOW() - INTERVAL 1 DAY", "NULL");
        HttpResponse<String> click = get("/banners/click.jsp?bannerId=" + bannerId);
        // A click counts once and redirects to the stored linkUrl.
        assertEquals(302, click.statusCode());
        assertEquals("http://example.com/clickme", click.headers().firstValue("Location").get());
        assertEquals("1", value("SELECT clicked FROM banners WHERE bannerId=" + bannerId));

        HttpResponse<String> unknown = get("/banners/click.jsp?bannerId=999999");
        assertEquals(404, unknown.statusCode());
        assertTrue(unknown.body().contains("There is no such banner.") && !unknown.body().contains("Exception"));
    }

    @Test
    void adminCreatesChangesAndDeletesBanners() throws Exception {
        int typeId = bannerType("Managed");
        int expired = banner(typeId, "expired", "NOW() - INTERVAL 5 DAY", "NOW() - INTERVAL 1 DAY");
        signIn("admin", "admin");
        HttpResponse<String> page = get("/admin/banners/index.jsp");
        assertTrue(page.body().contains("<td>expired</td>") && page.body().contains("<option value=\"" + typeId + "\""), page.body());

        // bannerId -1 makes the save insert a new banner; dates given as days are stored at
        // midnight.
        page = post("/admin/banners/index.jsp", "mode", "save", "bannerId", "-1", "bannerTypeId", String.valueOf(typeId), "bannerName", "Spring",
            "linkUrl", "http://example.com/spring", "assetId", assetOf(expired), "dateLive", "2026-03-01", "dateRemove", "2026-04-01");
        String bannerId = value("SELECT bannerId FROM banners WHERE bannerName='Spring'");
        assertTrue(page.body().contains("Banner " + bannerId + " saved"), page.body());
        assertEquals("2026-03-01 00:00:00 2026-04-01 00:00:00", value("SELECT CONCAT_WS(' ', dateLive, dateRemove) FROM banners WHERE bannerId=" + bannerId));

        // The counter is set by hand so the next save can show that editing keeps it.
        sql("UPDATE banners SET displayed=7 WHERE bannerId=" + bannerId);
        assertTrue(get("/admin/banners/index.jsp?bannerId=" + bannerId).body().contains("value=\"http://example.com/spring\""));
        post("/admin/banners/index.jsp", "mode", "save", "bannerId", bannerId, "bannerTypeId", String.valueOf(typeId), "bannerName", "Spring",
            "linkUrl", "http://example.com/spring2", "assetId", assetOf(expired), "dateLive", "2026-03-01", "dateRemove", "");
        // CONCAT_WS skips NULL, so a result ending in 7 shows the blank dateRemove was saved as
        // NULL and displayed was untouched.
        assertEquals("http://example.com/spring2 7", value("SELECT CONCAT_WS(' ', linkUrl, displayed, dateRemove) FROM banners WHERE bannerId=" + bannerId));
        // A single Spring row confirms the second save updated rather than inserted.
        assertEquals("1", value("SELECT COUNT(*) FROM banners WHERE bannerName='Spring'"));

        assertTrue(get("/admin/banners/index.jsp?mode=delete&bannerId=" + bannerId).body().contains("Banner " + bannerId + " deleted"));
        assertNull(value("SELECT bannerId FROM banners WHERE bannerId=" + bannerId));
    }

    @Test
    void managingBannersNeedsAnAdmin() throws Exception {
        int bannerId = banner(bannerType("Guarded"), "guarded", "NOW()", "NULL");
        // Without signing in, the delete is refused and the row is still there afterwards.
        assertTrue(get("/admin/banners/index.jsp?mode=delete&bannerId=" + bannerId).body().contains("No permission"));
        assertEquals(String.valueOf(bannerId), value("SELECT bannerId FROM banners WHERE bannerId=" + bannerId));
    }
}
