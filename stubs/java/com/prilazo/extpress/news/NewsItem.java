/*
 * Stand-in for the press system's own query library, which is not part of this project. It runs
 * real SQL over the small stand-in press schema in stubs/sql/extpress.sql.
 */
package com.prilazo.extpress.news;

import java.util.ArrayList;
import java.util.Date;

// A press news item; only headline, standfirst, body and the ids and dates are filled.
public class NewsItem {
	public boolean hidden;
	public int groupCount, parentId, approvedBy, createUser, newsId, newsTypeId, siteId, updateUserId, recallUserId;
	public String releaseTimeZone, recallUserName, recallUserEmail, languageCode, abouts, body, headline, keywords, standfirst;
	// "yyyy-MM-dd"
	public String releaseDate;
	public String releaseTime;
	public Date minPreview, maxPreview, minRead, maxRead, createDate, updateDate, earliestPreviewDate, earliestReadDate, recallDate;
	public ArrayList elements, entities, formats, skuCrossRef, permissions;
}
