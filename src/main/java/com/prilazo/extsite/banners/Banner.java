/*
 * Represents one banner with its click and display counters, live and remove dates, and, when
 * loaded, its type and asset. Storage and queries go to BannerSql. The counter methods raise a
 * count in memory and then save the whole banner, and save copies back only the id from the
 * returned banner. getHtml builds markup from the asset and the type's display size.
 */
package com.prilazo.extsite.banners;

import com.prilazo.asset.Asset;
import com.prilazo.extsite.banners.sql.BannerSql;
import com.prilazo.utils.PropertyFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class Banner {
    public int bannerId = -1;
    public int assetId = -1;
    public int bannerTypeId = -1;

    public String linkUrl;
    public String bannerName;

    public int clicked = 0;
    public int displayed = 0;

    public Date dateLive;
    public Date dateRemove;

    public Asset asset;
    public BannerType bannerType;

    /**
     * This constructor leaves asset and bannerType null, so getHtml returns an empty string for
     * such a banner.
     */
    public Banner(int bannerId, int bannerTypeId, String bannerName,
                  String linkUrl,
                  int displayed, int clicked, int assetId,
                  Date dateLive, Date dateRemove) {
        this.bannerId = bannerId;
        this.bannerTypeId = bannerTypeId;
        this.bannerName = bannerName;
        this.clicked = clicked;
        this.displayed = displayed;
        this.linkUrl = linkUrl;
        this.assetId = assetId;
        this.dateLive = dateLive;
        this.dateRemove = dateRemove;
    }

    public Banner(int bannerId, int bannerTypeId, String bannerName,
                  String linkUrl,
                  int displayed, int clicked, int assetId,
                  Date dateLive, Date dateRemove,
                  BannerType type, Asset asset) {
        this(bannerId, bannerTypeId, bannerName, linkUrl, displayed, clicked, assetId, dateLive, dateRemove);
        this.bannerType = type;
        this.asset = asset;
    }

    public void clickthrough(Connection conn) throws SQLException {
        // The count is raised before saving, so if save throws, the in-memory count stays one
        // higher than the stored one.
        clicked++;
        save(conn);
    }

    public void display(Connection conn) throws SQLException {
        displayed++;
        save(conn);
    }

    public void save(Connection conn) throws SQLException {
        // Only bannerId is taken from the returned banner, which lets an object built with id -1
        // pick up the id it was stored under.
        Banner newBannerInfo = save(conn, this);
        bannerId = newBannerInfo.bannerId;
    }

    public static Banner save(Connection conn, Banner bannerInfo) throws SQLException {
        return BannerSql.saveBanner(conn, bannerInfo);
    }

    public static void delete(Connection conn, int bannerId) throws SQLException {
        BannerSql.deleteBanner(conn, bannerId);
    }

    public static ArrayList getBanners(Connection conn, int bannerTypeId, int bannerId) throws SQLException {
        return BannerSql.getBanners(conn, bannerTypeId, bannerId);
    }

    public static ArrayList getBanners(Connection conn, int bannerTypeId) throws SQLException {
        // Passes -1 as the banner id.
        return getBanners(conn, bannerTypeId, -1);
    }

    public static ArrayList getLiveBanners(Connection conn, int bannerTypeId) throws SQLException {
        // Calls the four-argument BannerSql.getBanners with -1 as the banner id and true as the
        // last argument.
        return BannerSql.getBanners(conn, bannerTypeId, -1, true);
    }

    public static Banner getBanner(Connection conn, int bannerId) throws SQLException {
        // Passes -1 as the type id; the banner is returned only when exactly one row matches, and
        // zero or several matches give null.
        ArrayList allBanners = getBanners(conn, -1, bannerId);
        if ((allBanners != null) && (allBanners.size() == 1))
            return (Banner) allBanners.get(0);
        else
            return null;
    }

    public String getHtml() {
        // Without an asset the result stays the empty string.
        String tempHtml = "";
        if (asset != null) {
            PropertyFile dataDictionary = PropertyFile.getDataDictionary();
            // The directory comes from the data-dictionary key "asset.dir.original." plus the
            // asset type id, so type 3 reads "asset.dir.original.3", followed by "/" and the
            // asset's file path.
            String assetPath = dataDictionary.getString("asset.dir.original." + asset.assetTypeId) + "/" + asset.getFilePath();
            // The match is exact and case-sensitive; fileExtension must be non-null, and on this
            // branch bannerType must be set because its width and height are read.
            if (asset.fileExtension.equals("swf")) {
                tempHtml = "<object classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\" codebase=\"http://download.macromedia.com/pub/shockwave/cabs/flash/swflash.cab#version=5,0,0,0\" width=\"" + bannerType.displayWidth + "\" height=\"" + bannerType.displayHeight + "\">\n"
                        + "<param name=\"movie\" value=\"/" + assetPath + "\">\n"
                        + "<param name=\"quality\" value=\"high\">\n"
                        + "<embed src=\"/" + assetPath + "\" quality=\"high\" pluginspage=\"http://www.macromedia.com/shockwave/download/index.cgi?P1_Prod_Version=ShockwaveFlash\" type=\"application/x-shockwave-flash\" width=\"" + bannerType.displayWidth + "\" height=\"" + bannerType.displayHeight + "\"></embed>\n"
                        + "</object>";
            } else {
                // Any other extension gives an image linked to the click page with this bannerId;
                // unlike the swf markup, it carries a click link.
                tempHtml = "<a href=\"/banners/click.jsp?bannerId=" + bannerId + "\" target=\"_blank\"><img src=\"/" + assetPath + "\" border=\"0\" /></a>";

            }
        }
        return tempHtml;
    }
}
