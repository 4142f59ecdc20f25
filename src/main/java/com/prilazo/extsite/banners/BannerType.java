/*
 * Describes a banner type: its asset type and the display width and height that Banner.getHtml
 * writes into Flash markup. The static lookups pass through to BannerSql, and getBannerType
 * narrows the returned list to a single match.
 */
package com.prilazo.extsite.banners;

import com.prilazo.extsite.banners.sql.BannerSql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

public class BannerType {
    public int bannerTypeId = -1;
    public int assetTypeId;
    public int displayWidth;
    public int displayHeight;

    public String bannerTypeName;

    public BannerType(int bannerTypeId, String bannerTypeName, int assetTypeId, int displayWidth, int displayHeight) {
        this.bannerTypeId = bannerTypeId;
        this.bannerTypeName = bannerTypeName;
        this.assetTypeId = assetTypeId;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
    }

    public static ArrayList getBannerTypes(Connection conn, int bannerTypeId) throws SQLException {
        return BannerSql.getBannerTypes(conn, bannerTypeId);
    }

    public static ArrayList getBannerTypes(Connection conn) throws SQLException {
        // Passes -1 as the type id.
        return getBannerTypes(conn, -1);
    }

    public static BannerType getBannerType(Connection conn, int bannerTypeId) throws SQLException {
        // Returns the type only when the list holds exactly one entry; an empty, larger or null
        // list gives null.
        ArrayList allBannerTypes = getBannerTypes(conn, bannerTypeId);
        if ((allBannerTypes != null) && (allBannerTypes.size() == 1))
            return (BannerType) allBannerTypes.get(0);
        else
            return null;
    }


}
