/*
 * Adapts a NewsItem to the ExternalItem interface by copying the source item's fields into a new
 * instance. It maps the headline, standfirst, body, news id and release date onto the generic item
 * accessors. The end date is always null, and the layout JSP is held apart from the news fields.
 */
package com.prilazo.extsite.external.extpressint;

import com.prilazo.extpress.news.NewsItem;
import com.prilazo.extsite.external.ExternalItem;
import com.prilazo.utils.XDate;

import java.util.Date;

public class ExtPressIntNews extends NewsItem implements ExternalItem {

  /**
   * Stays null until set; ExternalLookupClient sets it from the link before caching the item.
   */
  private String layoutJsp = null;

  /**
   * Fields are assigned one by one, so any object-valued field shares the source's object, and a
   * field added to NewsItem is left unset here unless it is added to this list.
   */
  public ExtPressIntNews(NewsItem newsItem) {
    super.hidden = newsItem.hidden;
    super.groupCount = newsItem.groupCount;
    super.parentId = newsItem.parentId;
    super.approvedBy = newsItem.approvedBy;
    super.createUser = newsItem.createUser;
    super.newsId = newsItem.newsId;
    super.newsTypeId = newsItem.newsTypeId;
    super.siteId = newsItem.siteId;
    super.releaseTimeZone = newsItem.releaseTimeZone;
    super.updateUserId = newsItem.updateUserId;
    super.recallUserId = newsItem.recallUserId;
    super.recallUserName = newsItem.recallUserName;
    super.recallUserEmail = newsItem.recallUserEmail;
    super.languageCode = newsItem.languageCode;
    super.abouts = newsItem.abouts;
    super.body = newsItem.body;
    super.headline = newsItem.headline;
    super.keywords = newsItem.keywords;
    super.releaseDate = newsItem.releaseDate;
    super.releaseTime = newsItem.releaseTime;
    super.standfirst = newsItem.standfirst;
    super.minPreview = newsItem.minPreview;
    super.maxPreview = newsItem.maxPreview;
    super.minRead = newsItem.minRead;
    super.maxRead = newsItem.maxRead;
    super.createDate = newsItem.createDate;
    super.updateDate = newsItem.updateDate;
    super.earliestPreviewDate = newsItem.earliestPreviewDate;
    super.earliestReadDate = newsItem.earliestReadDate;
    super.recallDate = newsItem.recallDate;
    super.elements = newsItem.elements;
    super.entities = newsItem.entities;
    super.formats = newsItem.formats;
    super.skuCrossRef = newsItem.skuCrossRef;
    super.permissions = newsItem.permissions;
  }
  

  
  public void setLayoutJsp(String layoutJsp) {
    this.layoutJsp = layoutJsp;
  }
  

  public String getLayoutJsp() {
    return layoutJsp;
  }



  public int getRemoteItemId() {
    return super.newsId;
  }



  public String getItemName() {
    return super.headline;
  }



  public Date getItemStartDate() {
    return XDate.getDate(super.releaseDate);
  }



  /**
   * No end date is carried for news, so callers receive null.
   */
  public Date getItemEndDate() {
    return null;
  }



  public String getItemStrap() {
    return super.standfirst;
  }



  public String getItemBody() {
    return super.body;
  }
}
