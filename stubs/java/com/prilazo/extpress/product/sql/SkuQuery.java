/*
 * Stand-in for the press system's own query library, which is not part of this project. It runs
 * real SQL over the small stand-in press schema in stubs/sql/extpress.sql.
 */
package com.prilazo.extpress.product.sql;

import com.prilazo.common.sql.QueryException;
import com.prilazo.extpress.entity.Entity;
import com.prilazo.extpress.product.SkuDetail;
import com.prilazo.user.UserDetails;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class SkuQuery {
	public static String SELECT_SKU_SQL = "SELECT skuId, titleId, siteId, languageCode, skuTitle, platformName, oneLiner, productInfo, streetDate, hidden FROM skus WHERE siteId=? AND languageCode=?";
	static String SELECT_SKU_ENTITIES_SQL = "SELECT e.entityId, e.entityTypeId, e.entityName FROM entities e INNER JOIN skuEntities l ON l.entityId=e.entityId WHERE l.skuId=? ORDER BY e.entityName";
	static String SELECT_TITLE_ENTITIES_SQL = "SELECT e.entityId, e.entityTypeId, e.entityName FROM entities e INNER JOIN titleEntities l ON l.entityId=e.entityId WHERE l.titleId=? ORDER BY e.entityName";

	// The product with this id for the site and language, or null; a hidden one only when asked for.
	public static SkuDetail getSkuItem(UserDetails user, int siteId, String languageCode, int skuId, boolean includeHidden, Connection con) throws QueryException {
		try {
			PreparedStatement statement = con.prepareStatement(SELECT_SKU_SQL + " AND skuId=?" + (includeHidden ? "" : " AND hidden<>'t'"));
			statement.setInt(1, siteId);
			statement.setString(2, languageCode);
			statement.setInt(3, skuId);
			ResultSet rs = statement.executeQuery();
			SkuDetail sku = rs.next() ? readSku(rs, con) : null;
			rs.close();
			statement.close();
			return sku;
		} catch (SQLException e) {
			throw new QueryException(e.toString());
		}
	}

	public static SkuDetail readSku(ResultSet rs, Connection con) throws SQLException {
		SkuDetail sku = new SkuDetail();
		sku.skuId = sku.actualSkuId = rs.getInt("skuId");
		sku.titleId = sku.actualTitleId = rs.getInt("titleId");
		sku.siteId = rs.getInt("siteId");
		sku.languageCode = rs.getString("languageCode");
		sku.skuTitle = rs.getString("skuTitle");
		sku.platformName = rs.getString("platformName");
		sku.oneLiner = rs.getString("oneLiner");
		sku.productInfo = rs.getString("productInfo");
		sku.streetDate = rs.getString("streetDate");
		sku.hidden = "t".equals(rs.getString("hidden"));
		sku.skuEntities = getEntities(SELECT_SKU_ENTITIES_SQL, sku.skuId, con);
		sku.skuTitleData = new SkuDetail();
		sku.skuTitleData.titleId = sku.titleId;
		sku.skuTitleData.skuEntities = getEntities(SELECT_TITLE_ENTITIES_SQL, sku.titleId, con);
		return sku;
	}

	private static ArrayList getEntities(String sql, int id, Connection con) throws SQLException {
		ArrayList entities = new ArrayList();
		PreparedStatement statement = con.prepareStatement(sql);
		statement.setInt(1, id);
		ResultSet rs = statement.executeQuery();
		while (rs.next()) {
			entities.add(new Entity(rs.getInt("entityId"), rs.getInt("entityTypeId"), rs.getString("entityName")));
		}
		rs.close();
		statement.close();
		return entities;
	}
}
