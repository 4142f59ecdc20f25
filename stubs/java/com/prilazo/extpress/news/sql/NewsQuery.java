/*
 * Stand-in for the press system's own query library, which is not part of this project. It runs
 * real SQL over the small stand-in press schema in stubs/sql/extpress.sql.
 */
package com.prilazo.extpress.news.sql;

import com.prilazo.common.sql.QueryException;
import com.prilazo.extpress.news.NewsItem;
import com.prilazo.user.UserDetails;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NewsQuery {
	static String SELECT_NEWS_SQL = "SELECT newsId, newsTypeId, siteId, languageCode, headline, standfirst, body, releaseDate FROM news WHERE hidden<>'t' AND siteId=? AND languageCode=?";

	// The visible item with this id for the site and language, or null.
	public static NewsItem getData(UserDetails user, int siteId, String languageCode, int newsId, Connection con) throws QueryException {
		try {
			PreparedStatement statement = con.prepareStatement(SELECT_NEWS_SQL + " AND newsId=?");
			statement.setInt(1, siteId);
			statement.setString(2, languageCode);
			statement.setInt(3, newsId);
			ResultSet rs = statement.executeQuery();
			NewsItem item = rs.next() ? readNewsItem(rs) : null;
			rs.close();
			statement.close();
			return item;
		} catch (SQLException e) {
			throw new QueryException(e.toString());
		}
	}

	public static NewsItem readNewsItem(ResultSet rs) throws SQLException {
		NewsItem item = new NewsItem();
		item.newsId = rs.getInt("newsId");
		item.newsTypeId = rs.getInt("newsTypeId");
		item.siteId = rs.getInt("siteId");
		item.languageCode = rs.getString("languageCode");
		item.headline = rs.getString("headline");
		item.standfirst = rs.getString("standfirst");
		item.body = rs.getString("body");
		item.releaseDate = rs.getString("releaseDate");
		return item;
	}
}
