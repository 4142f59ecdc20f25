/*
 * Stand-in for the press system's own query library, which is not part of this project. It runs
 * real SQL over the small stand-in press schema in stubs/sql/extpress.sql.
 */
package com.prilazo.extpress.relsched.sql;

import com.prilazo.common.sql.QueryException;
import com.prilazo.extpress.product.sql.SkuQuery;
import com.prilazo.extpress.relsched.RelschedListInputData;
import com.prilazo.user.UserDetails;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class RelschedListQuery {
	// The release schedule: the visible products with a street date, soonest first.
	public static ArrayList getData(UserDetails user, int siteId, String languageCode, RelschedListInputData input, Connection con) throws QueryException {
		ArrayList list = new ArrayList();
		try {
			PreparedStatement statement = con.prepareStatement(SkuQuery.SELECT_SKU_SQL + " AND hidden<>'t' AND streetDate IS NOT NULL ORDER BY streetDate, skuId");
			statement.setInt(1, siteId);
			statement.setString(2, languageCode);
			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				list.add(SkuQuery.readSku(rs, con));
			}
			rs.close();
			statement.close();
		} catch (SQLException e) {
			throw new QueryException(e.toString());
		}
		return list;
	}
}
