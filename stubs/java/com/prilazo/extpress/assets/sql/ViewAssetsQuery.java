/*
 * Stand-in for the press system's own query library, which is not part of this project. It runs
 * real SQL over the small stand-in press schema in stubs/sql/extpress.sql.
 */
package com.prilazo.extpress.assets.sql;

import com.prilazo.common.sql.QueryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ViewAssetsQuery {
	// The file names of a product's assets shown at either location, of the given asset types (all
	// types when none are given).
	public static ArrayList getViewAssetData(int locationId, int ownerId, int displayLocationId, int[] assetTypeIds, int userId, int siteId, String languageCode, Connection con) throws QueryException {
		ArrayList assets = new ArrayList();
		String types = "";
		for (int i = 0; assetTypeIds != null && i < assetTypeIds.length; i++) {
			types += (i > 0 ? ", " : "") + "?";
		}
		try {
			PreparedStatement statement = con.prepareStatement("SELECT fileName FROM assets WHERE ownerId=? AND locationId IN ( ?, ? )"
				+ (types.equals("") ? "" : " AND assetTypeId IN ( " + types + " )") + " ORDER BY assetId");
			statement.setInt(1, ownerId);
			statement.setInt(2, locationId);
			statement.setInt(3, displayLocationId);
			for (int i = 0; assetTypeIds != null && i < assetTypeIds.length; i++) {
				statement.setInt(4 + i, assetTypeIds[i]);
			}
			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				assets.add(rs.getString("fileName"));
			}
			rs.close();
			statement.close();
		} catch (SQLException e) {
			throw new QueryException(e.toString());
		}
		return assets;
	}
}
