/*
 * Stand-in for the press system's own query library, which is not part of this project. It runs
 * real SQL over the small stand-in press schema in stubs/sql/extpress.sql.
 */
package com.prilazo.extpress.news.sql;

import com.prilazo.common.sql.QueryException;
import com.prilazo.extpress.news.NewsListInputData;
import com.prilazo.user.UserDetails;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class NewsListQuery {
	// The visible items of a news type for the site and language, newest release first.
	public static ArrayList getNewsList(UserDetails user, int siteId, String languageCode, int newsTypeId, NewsListInputData input, Connection con) throws QueryException {
		ArrayList list = new ArrayList();
		try {
			PreparedStatement statement = con.prepareStatement(NewsQuery.SELECT_NEWS_SQL + " AND newsTypeId=? ORDER BY releaseDate DESC, newsId");
			statement.setInt(1, siteId);
			statement.setString(2, languageCode);
			statement.setInt(3, newsTypeId);
			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				list.add(NewsQuery.readNewsItem(rs));
			}
			rs.close();
			statement.close();
		} catch (SQLException e) {
			throw new QueryException(e.toString());
		}
		return list;
	}
}
