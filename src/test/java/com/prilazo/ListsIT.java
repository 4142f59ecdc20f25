/*
 * Requests the public list, item, text and external pages after seeding rows with SQL. Rows go
 * into the main database and into the two outside databases that db reaches by suffix. Helpers
 * insert list types, items with live and remove dates given as SQL expressions, and group
 * restrictions, so each test builds the rows it reads. Checks cover which items are live, their
 * order and labels, attached files, linked external items, and who may see restricted lists and
 * pages.
 */
package com.prilazo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Lists and their items, text pages, and items from the two outside databases. */
class ListsIT extends WebTest {
    /**
     * Inserts a list type with fixed field labels and the given order column, returning its id.
     */
    static int listType(String handle, String order) throws Exception {
        return sql("INSERT INTO listTypes (listName, listHandle, orderColumn, titleLabel, standfirstLabel, bodyLabel, dateLabel) VALUES ('List "
            + handle + "', '" + handle + "', '" + order + "', 'Headline', 'Intro', 'Story', 'When')");
    }

    /**
     * The standfirst holds a newline so pages can be checked for its line break; every item runs
     * from 1 to 3 May 2026, and live and remove are spliced in as SQL expressions.
     */
    static int item(int typeId, String title, int formOrder, String live, String remove) throws Exception {
        return sql("INSERT INTO listItems (listTypeId, formOrder, title, standfirst, body, fromDate, toDate, liveDate, removeDate) VALUES ("
            + typeId + ", " + formOrder + ", '" + title + "', 'Intro of " + title + "\nsecond line', 'Body of " + title + "', '2026-05-01', '2026-05-03', " + live + ", " + remove + ")");
    }

    /**
     * Links the row to the user group with the given handle through INSERT ... SELECT, so an
     * unknown handle inserts nothing.
     */
    static void restrict(String table, String idColumn, int id, String group) throws Exception {
        sql("INSERT INTO " + table + " (" + idColumn + ", groupId) SELECT " + id + ", userGroupId FROM userGroups WHERE handle='" + group + "'");
    }

    @Test
    void visitorSeesOpenListsTheirLiveItemsInOrderAndAnItemPage() throws Exception {
        // the seeded list type whose extra fields are Venue and Price, in formOrder
        int typeId = 1;
        // A remove date of today still counts as live, while Past was removed yesterday and Future
        // goes live tomorrow, so both of those are expected to be hidden.
        int second = item(typeId, "Second gig", 2, "NOW() - INTERVAL 1 DAY", "CURDATE()");
        int first = item(typeId, "First gig", 1, "NOW() - INTERVAL 1 DAY", "NULL");
        int future = item(typeId, "Future gig", 0, "NOW() + INTERVAL 1 DAY", "NULL");
        int past = item(typeId, "Past gig", 0, "NOW() - INTERVAL 9 DAY", "CURDATE() - INTERVAL 1 DAY");
        sql("INSERT INTO listItemExtraFields (listItemId, field1, field2) VALUES (" + first + ", 'Town Hall', '10 pounds')");
        int hidden = listType("staffonly", "");
        // The new type is restricted to the admin group, so an anonymous visitor must not see it
        // in the index.
        restrict("listTypeGroupXref", "listTypeId", hidden, "admin");

        String lists = get("/lists/index.jsp").body();
        assertTrue(lists.contains("handle=events\">Events</a>") && !lists.contains("staffonly"), lists);

        String list = get("/lists/list.jsp?handle=events").body();
        assertTrue(list.contains("<th>Event</th><th>Summary</th><th>When</th>"), list);
        assertTrue(list.contains("listItemId=" + first) && list.contains("listItemId=" + second), list);
        // Order follows formOrder, so First gig with 1 comes before Second gig with 2.
        assertTrue(list.indexOf("First gig") < list.indexOf("Second gig"));
        assertFalse(list.contains("listItemId=" + future) || list.contains("listItemId=" + past));

        String page = get("/lists/item.jsp?listItemId=" + first).body();
        // The newline in the standfirst comes out as <br />, and the from and to dates are shown
        // as day, short month and year.
        assertTrue(page.contains("<h1>First gig</h1>") && page.contains("Intro of First gig<br />second line") && page.contains("Body of First gig"), page);
        assertTrue(page.contains("When: 01 May 2026 to 03 May 2026"));
        assertTrue(page.contains("<p>Venue: Town Hall</p>") && page.contains("<p>Price: 10 pounds</p>"), page);
        // no extra field row: the labels stay, with empty values
        assertTrue(get("/lists/item.jsp?listItemId=" + second).body().contains("<p>Venue: </p>"));
    }

    @Test
    void anItemShowsItsFilesAndItsExternalItem() throws Exception {
        int typeId = listType("releases", "");
        int itemId = item(typeId, "Release", 0, "NOW() - INTERVAL 1 DAY", "NULL");
        // Images is the default asset type of this list type; both ids are used to attach files.
        int images = sql("INSERT INTO listTypeAssetTypes (listTypeId, assetTypeName, defaultType) VALUES (" + typeId + ", 'Images', 't')");
        int downloads = sql("INSERT INTO listTypeAssetTypes (listTypeId, assetTypeName) VALUES (" + typeId + ", 'Files')");
        int picture = sql("INSERT INTO assets (assetTypeId, fileName, fileByteSize, fileExtension, fileCaption, assetWidth, assetHeight) VALUES (1, 'cover', 10, 'jpg', '', 300, 300)");
        // The sheet, asset type 2 with -1 width and height, is expected as a text icon and a link
        // under the files folder, while the picture is shown through its _1 image.
        int sheet = sql("INSERT INTO assets (assetTypeId, fileName, fileByteSize, fileExtension, fileCaption, assetWidth, assetHeight) VALUES (2, 'sheet', 10, 'txt', '', -1, -1)");
        sql("INSERT INTO listItemFiles (listItemId, fileType, title, listTypeAssetTypeId, assetId) VALUES (" + itemId + ", 1, 'Cover', " + images + ", " + picture + ")");
        sql("INSERT INTO listItemFiles (listItemId, fileType, title, listTypeAssetTypeId, assetId) VALUES (" + itemId + ", 2, 'Fact sheet', " + downloads + ", " + sheet + ")");
        // The retailer lives in the _exttracked database; link type 1 points the item at it by id.
        int retailer = sql(db("_exttracked"), "INSERT INTO retailers (name, shortname, storecount) VALUES ('Big Shop', 'BS', 12)");
        sql("INSERT INTO externalLinks (listItemId, externalLinkTypeId, remoteItemId) VALUES (" + itemId + ", 1, " + retailer + ")");

        String page = get("/lists/item.jsp?listItemId=" + itemId).body();
        assertTrue(page.contains("<img src=\"/data/assets/images/c/cover_" + picture + "_1.jpg\" alt=\"Cover\" />"), page);
        assertTrue(page.contains("<img src=\"/images/icons/small/text.png\" alt=\"\" /> <a href=\"/data/assets/files/s/sheet_" + sheet + ".txt\">Fact sheet</a>"), page);
        assertTrue(page.contains("Retailer: Big Shop (BS)") && page.contains("12 stores"), page);
    }

    @Test
    void anItemWhoseExternalItemIsMissingIsLeftOut() throws Exception {
        int typeId = listType("linked", "");
        int shown = item(typeId, "Plain", 0, "NOW() - INTERVAL 1 DAY", "NULL");
        int missing = item(typeId, "Lost link", 0, "NOW() - INTERVAL 1 DAY", "NULL");
        // The remote id is expected to match no retailer, so the item is left off the list and its
        // page reports no such item.
        sql("INSERT INTO externalLinks (listItemId, externalLinkTypeId, remoteItemId) VALUES (" + missing + ", 1, 987654)");
        String list = get("/lists/list.jsp?handle=linked").body();
        assertTrue(list.contains("listItemId=" + shown) && !list.contains("listItemId=" + missing), list);
        assertTrue(get("/lists/item.jsp?listItemId=" + missing).body().contains("There is no such item."));
    }

    @Test
    void restrictedListsAndItemsNeedAMember() throws Exception {
        int typeId = listType("members", "");
        // Restricting the type to the ultra group hides both the list and its items from anonymous
        // visitors.
        restrict("listTypeGroupXref", "listTypeId", typeId, "ultra");
        int itemId = item(typeId, "Secret", 0, "NOW() - INTERVAL 1 DAY", "NULL");
        assertTrue(get("/lists/list.jsp?handle=members").body().contains("No permission"));
        assertTrue(get("/lists/item.jsp?listItemId=" + itemId).body().contains("No permission"));
        // Once signed in as a member of ultra, the index link and the list both appear.
        SignInIT.makeUser("member1", "ultra");
        signIn("member1", "secret");
        assertTrue(get("/lists/index.jsp").body().contains("handle=members"));
        assertTrue(get("/lists/list.jsp?handle=members").body().contains("Secret"));
    }

    @Test
    void textPagesShowToThoseWhoMaySeeThem() throws Exception {
        sql("INSERT INTO textPages (pageName, pageHandle, pageContent) VALUES ('About us', 'about', '<p>We sell things.</p>')");
        int restricted = sql("INSERT INTO textPages (pageName, pageHandle, pageContent) VALUES ('Staff', 'staff', 'Staff news')");
        // Only the staff page is restricted; the about page needs no sign-in and its HTML content
        // is output as stored.
        restrict("textPageGroupXref", "textPageId", restricted, "admin");
        String page = get("/text/page.jsp?handle=about").body();
        assertTrue(page.contains("<h1>About us</h1>") && page.contains("<p>We sell things.</p>"), page);
        assertTrue(get("/text/page.jsp?handle=staff").body().contains("No permission"));
        signIn("admin", "admin");
        assertTrue(get("/text/page.jsp?handle=staff").body().contains("Staff news"));
    }

    @Test
    void itemsOfTheOutsideDatabasesAreListed() throws Exception {
        // Retailers are listed by formOrder and only while available is t; the report date is
        // shown as day, short month and year.
        sql(db("_exttracked"), "INSERT INTO retailers (name, shortname, lastreportdate, available, formOrder) VALUES ('Second Shop', 'SS', '2026-02-03', 't', 2)");
        sql(db("_exttracked"), "INSERT INTO retailers (name, shortname, available, formOrder) VALUES ('First Shop', 'FS', 't', 1)");
        sql(db("_exttracked"), "INSERT INTO retailers (name, shortname, available, formOrder) VALUES ('Closed Shop', 'CS', 'f', 0)");
        String retailers = get("/external/index.jsp?handle=retailers").body();
        assertTrue(retailers.indexOf("<h2>First Shop</h2>") < retailers.indexOf("<h2>Second Shop</h2>") && retailers.contains("03 Feb 2026"), retailers);
        assertFalse(retailers.contains("Closed Shop"));

        // Only news of type 1 appears on the pressnews page; the type 2 row must stay hidden.
        sql(db("_extpress"), "INSERT INTO news (newsTypeId, siteId, languageCode, headline, standfirst, body, releaseDate) VALUES (1, 1, 'en', 'Launch day', 'It is out', 'All the news', '2026-06-01')");
        sql(db("_extpress"), "INSERT INTO news (newsTypeId, siteId, languageCode, headline, releaseDate) VALUES (2, 1, 'en', 'Other type', '2026-06-01')");
        String news = get("/external/index.jsp?handle=pressnews").body();
        assertTrue(news.contains("<h2>Launch day</h2>") && news.contains("It is out") && news.contains("01 Jun 2026") && news.contains("All the news"), news);
        assertFalse(news.contains("Other type"));

        sql(db("_extpress"), "INSERT INTO skus (titleId, siteId, languageCode, skuTitle, platformName, oneLiner, productInfo, streetDate) VALUES (5, 1, 'en', 'Racer', 'PC', 'Fast cars', 'Drive', '2026-07-01')");
        String products = get("/external/index.jsp?handle=pressproducts").body();
        // A product is titled with its platform in brackets.
        assertTrue(products.contains("<h2>Racer (PC)</h2>") && products.contains("Fast cars") && products.contains("01 Jul 2026"), products);
    }

    @Test
    void aPressProductItemShowsItsEntitiesAndAssets() throws Exception {
        int skuId = sql(db("_extpress"), "INSERT INTO skus (titleId, siteId, languageCode, skuTitle, platformName, oneLiner, streetDate) VALUES (77, 1, 'en', 'Puzzler', 'Console', 'Think', '2026-08-01')");
        int publisher = sql(db("_extpress"), "INSERT INTO entities (entityTypeId, entityName) VALUES (1, 'Big Games')");
        int genre = sql(db("_extpress"), "INSERT INTO entities (entityTypeId, entityName) VALUES (2, 'Puzzle')");
        // The publisher is linked through the product's titleId 77 and the genre through the sku
        // itself, and both are expected on the item page.
        sql(db("_extpress"), "INSERT INTO titleEntities (titleId, entityId) VALUES (77, " + publisher + ")");
        sql(db("_extpress"), "INSERT INTO skuEntities (skuId, entityId) VALUES (" + skuId + ", " + genre + ")");
        // Of the two assets owned by the sku, only the one with assetTypeId 1 is expected on the
        // page.
        sql(db("_extpress"), "INSERT INTO assets (ownerId, locationId, assetTypeId, fileName) VALUES (" + skuId + ", 1, 1, 'box.jpg')");
        sql(db("_extpress"), "INSERT INTO assets (ownerId, locationId, assetTypeId, fileName) VALUES (" + skuId + ", 1, 9, 'other.jpg')");
        int typeId = listType("products", "");
        int itemId = item(typeId, "Puzzler item", 0, "NOW() - INTERVAL 1 DAY", "NULL");
        // Link type 3 points the item at the sku in the _extpress database.
        sql("INSERT INTO externalLinks (listItemId, externalLinkTypeId, remoteItemId) VALUES (" + itemId + ", 3, " + skuId + ")");
        String page = get("/lists/item.jsp?listItemId=" + itemId).body();
        assertTrue(page.contains("Product: Puzzler (Console)") && page.contains("Publisher: Big Games") && page.contains("Genre: Puzzle"), page);
        assertTrue(page.contains("Asset: box.jpg") && !page.contains("other.jpg"), page);
    }
}
