/*
 * Presents a product SKU record as an external site item by building an ExtPressIntSku from an
 * existing SkuDetail. The constructor assigns the source's fields one by one, and the ExternalItem
 * getters then read those fields: ID, name, start date, strap and body. getEntityValues collects
 * the names of entities of one type from the title data and then from the SKU itself. It joins
 * them with a separator and can fall back to a default when the result is blank. layoutJsp is the
 * only state this class adds.
 */
package com.prilazo.extsite.external.extpressint;

import com.prilazo.extpress.entity.Entity;
import com.prilazo.extpress.product.SkuDetail;
import com.prilazo.extsite.external.ExternalItem;
import com.prilazo.utils.StringUtils;
import com.prilazo.utils.XDate;

import java.util.ArrayList;
import java.util.Date;

public class ExtPressIntSku extends SkuDetail implements ExternalItem {
  
  /**
   * Not taken from the SkuDetail, so it stays null until setLayoutJsp is called.
   */
  private String layoutJsp = null;

  
  /**
   * Object fields are assigned by reference, so lists such as territories and skuEntities are
   * shared with the source; changing one changes the other.
   */
  public ExtPressIntSku(SkuDetail skuDetail) {
    super.hidden = skuDetail.hidden;
    super.webVisible = skuDetail.webVisible;
    super.skuId = skuDetail.skuId;
    super.parentId = skuDetail.parentId;
    super.titleId = skuDetail.titleId;
    super.platformId = skuDetail.platformId;
    super.userId = skuDetail.userId;
    super.groupCount = skuDetail.groupCount;
    super.siteId = skuDetail.siteId;
    super.actualTitleId = skuDetail.actualTitleId;
    super.actualSkuId = skuDetail.actualSkuId;
    super.recallUserId = skuDetail.recallUserId;
    super.category3Id = skuDetail.category3Id;
    super.category3Type = skuDetail.category3Type;
    super.languageCode = skuDetail.languageCode;
    super.platformName = skuDetail.platformName;
    super.catalogueNumber = skuDetail.catalogueNumber;
    super.skuTitle = skuDetail.skuTitle;
    super.oneLiner = skuDetail.oneLiner;
    super.productInfo = skuDetail.productInfo;
    super.bulletList = skuDetail.bulletList;
    super.barcode = skuDetail.barcode;
    super.price = skuDetail.price;
    super.tradePrice = skuDetail.tradePrice;
    super.streetDate = skuDetail.streetDate;
    super.internalDate = skuDetail.internalDate;
    super.alphaDate = skuDetail.alphaDate;
    super.betaDate = skuDetail.betaDate;
    super.goldDate = skuDetail.goldDate;
    super.demoDate = skuDetail.demoDate;
    super.ownerName = skuDetail.ownerName;
    super.recallUserName = skuDetail.recallUserName;
    super.recallUserEmail = skuDetail.recallUserEmail;
    super.category3Name = skuDetail.category3Name;
    super.createDate = skuDetail.createDate;
    super.updateDate = skuDetail.updateDate;
    super.earliestPreviewDate = skuDetail.earliestPreviewDate;
    super.minPreview = skuDetail.minPreview;
    super.maxPreview = skuDetail.maxPreview;
    super.earliestReadDate = skuDetail.earliestReadDate;
    super.minRead = skuDetail.minRead;
    super.maxRead = skuDetail.maxRead;
    super.recallDate = skuDetail.recallDate;
    super.territories = skuDetail.territories;
    super.skuEntities = skuDetail.skuEntities;
    super.newsCrossRef = skuDetail.newsCrossRef;
    super.assets = skuDetail.assets;
    super.siblingSkus = skuDetail.siblingSkus;
    super.skuTitleData = skuDetail.skuTitleData;
    super.permissions = skuDetail.permissions;
  }


  public String getEntityValues(int entityTypeId, String separator, String defaultValue) {
    String values = getEntityValues(entityTypeId, separator);

    // A result of only whitespace also counts as empty; for example, "  " with default "n/a"
    // returns "n/a".
    if (values.trim().equals("")) {
      values = defaultValue;
    }

    return values;
  }


  // Joins the names of matching title-level entities, then SKU-level entities.
  public String getEntityValues(int entityTypeId, String separator) {
    ArrayList valueList = new ArrayList();

    // skuTitleData itself must be non-null; only its entity list is null-checked, and title-level
    // names are added before SKU-level names.
    for (int i = 0;skuTitleData.skuEntities != null && i < skuTitleData.skuEntities.size();i++) {
      Entity entity = (Entity)skuTitleData.skuEntities.get(i);

      if (entity.entityTypeId == entityTypeId) {
        // Duplicates are kept, so a name present at both levels appears twice.
        valueList.add(entity.entityName);
      }
    }

    for (int i = 0;skuEntities != null && i < skuEntities.size();i++) {
      Entity entity = (Entity)skuEntities.get(i);

      if (entity.entityTypeId == entityTypeId) {
        valueList.add(entity.entityName);
      }
    }

    // toArray into a String array throws ArrayStoreException if any entityName is not a String.
    return StringUtils.join((String[])valueList.toArray(new String[0]), separator);
  }

  

  public void setLayoutJsp(String layoutJsp) {
    this.layoutJsp = layoutJsp;
  }
  

  public String getLayoutJsp() {
    return layoutJsp;
  }
  
  
  public int getRemoteItemId() {
    // Uses actualSkuId rather than skuId as the remote ID.
    return super.actualSkuId;
  }
  
  
  public String getItemName() {
    // For example, title "Racer" on platform "PC" gives "Racer (PC)"; a null part is rendered as
    // "null".
    return super.skuTitle + " (" + super.platformName + ")";
  }

  
  public Date getItemStartDate() {
    return XDate.getDate(super.streetDate);
  }

  
  public Date getItemEndDate() {
    // Items never report an end date.
    return null;
  }

  
  public String getItemStrap() {
    return super.oneLiner;
  }

  
  public String getItemBody() {
    return super.productInfo;
  }
}
