/*
 * Stand-in for the press system's own query library, which is not part of this project. It runs
 * real SQL over the small stand-in press schema in stubs/sql/extpress.sql.
 */
package com.prilazo.extpress.product;

import java.util.ArrayList;
import java.util.Date;

// A product (SKU); skuTitleData holds the title it belongs to, with the title's own entities.
public class SkuDetail {
	public boolean hidden, webVisible;
	public int skuId, parentId, titleId, platformId, userId, groupCount, siteId, actualTitleId, actualSkuId, recallUserId, category3Id;
	public String category3Type, languageCode, platformName, catalogueNumber, skuTitle, oneLiner, productInfo, bulletList, barcode;
	public double price, tradePrice;
	// "yyyy-MM-dd"
	public String streetDate;
	public Date internalDate, alphaDate, betaDate, goldDate, demoDate;
	public String ownerName, recallUserName, recallUserEmail, category3Name;
	public Date createDate, updateDate, earliestPreviewDate, minPreview, maxPreview, earliestReadDate, minRead, maxRead, recallDate;
	public ArrayList territories, skuEntities, newsCrossRef, assets, siblingSkus, permissions;
	public SkuDetail skuTitleData;
}
