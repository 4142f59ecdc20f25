/*
 * Unit checks of ListType ordering, group-based visibility of list types and text pages, and
 * ListItem file lookup, all built from plain objects.
 */
package com.prilazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilazo.extsite.lists.ListItem;
import com.prilazo.extsite.lists.ListItemFile;
import com.prilazo.extsite.lists.ListType;
import com.prilazo.extsite.text.TextPage;
import com.prilazo.user.UserDetails;
import com.prilazo.user.UserGroup;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** List order, who may see list types and text pages, and finding an item's files. */
class ListRulesTest {
    /**
     * Only the order column varies, so each test changes just that.
     */
    static ListType type(String order) {
        return new ListType(1, "List", "list", order, "T", "S", "B", "D", null, null);
    }

    @Test
    void orderFallsBackToTitleAndSortsDatesNewestFirst() {
        // An empty order column sorts by title alone; any named column gets title as tiebreak, and
        // liveDate sorts descending.
        assertEquals("title", type("").getOrder());
        assertEquals("formOrder, title", type("formOrder").getOrder());
        assertEquals("liveDate DESC, title", type("liveDate").getOrder());
    }

    @Test
    void groupsDecideWhoSeesListTypesAndTextPages() {
        UserDetails member = new UserDetails(1, "m", "p");
        member.userGroups.add(new UserGroup("Editors"));
        UserDetails other = new UserDetails(2, "o", "p");
        ArrayList groups = new ArrayList();
        groups.add(new UserGroup("editors"));

        ListType open = type("");
        // With no groups the type is open to anyone, even no user, yet asking by a group name
        // alone gives false.
        assertTrue(open.isVisibleTo((UserDetails) null));
        assertFalse(open.isVisibleTo("editors"));
        ListType closed = type("");
        closed.userGroups = groups;
        // Group names match regardless of case: the member's Editors and the string EDITORS both
        // match editors.
        assertTrue(closed.isVisibleTo(member) && closed.isVisibleTo("EDITORS"));
        // Once groups are set, a user outside them and a null user are both refused.
        assertFalse(closed.isVisibleTo(other) || closed.isVisibleTo((UserDetails) null));

        // Text pages follow the same visibility rules as list types.
        TextPage page = new TextPage(1, "Page", "page", "", null);
        assertTrue(page.isVisibleTo((UserDetails) null));
        assertFalse(page.isVisibleTo("editors"));
        page.userGroups = groups;
        assertTrue(page.isVisibleTo(member) && page.isVisibleTo("Editors"));
        assertFalse(page.isVisibleTo(other));
    }

    @Test
    void getFileCountsInstancesOfAnAssetTypeFromOne() {
        ListItem item = new ListItem(1, 99, "t", null, null, null, null, null, null);
        ListItemFile first = new ListItemFile(1, 1, 1, "a", 1, "Images", 1);
        ListItemFile download = new ListItemFile(2, 1, 2, "b", 2, "Files", 2);
        ListItemFile second = new ListItemFile(3, 1, 1, "c", 1, "Images", 3);
        item.files.add(first);
        item.files.add(download);
        item.files.add(second);
        assertSame(first, item.getFile("Images"));
        // The number counts from 1 among files of that asset type name only, so the second Images
        // file is third in the list; a count past the last match, or a null name, gives null.
        assertSame(second, item.getFile("Images", 2));
        assertSame(download, item.getFile("Files", 1));
        assertNull(item.getFile("Images", 3));
        assertNull(item.getFile(null));
    }
}
