/*
 * Drives the user-details and user-group pages over HTTP as an admin, as an ordinary user and as
 * an anonymous visitor. Each test creates its own users and meta types under distinct names, then
 * checks the page text and the rows left in users, userGroupXref, objMetaData and userGroups. The
 * checks use the inherited get, post, signIn, value and sql helpers. One test also builds a
 * UserSearch and passes it with a JDBC connection to MetaObjectUtils.searchMetaObjects, to check
 * that the joined meta rows are gathered per user whatever the result ordering.
 */
package com.prilazo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilazo.common.MetaObject;
import com.prilazo.user.UserSearch;
import com.prilazo.utils.MetaObjectUtils;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Admin management of users and user groups, and the servlets' permission branches. */
class AdminUsersIT extends WebTest {
    @Test
    void adminSearchesEditsSavesAndDeletesAUser() throws Exception {
        SignInIT.makeUser("Managed1", "user");
        signIn("admin", "admin");
        // "anaged" sits inside "Managed1" but not inside "admin", so the search matches part of a
        // name, and admin's absence shows it is filtered out.
        HttpResponse<String> list = get("/userDetails?mode=list&username=anaged");
        assertTrue(list.body().contains("userName: Managed1") && !list.body().contains("userName: admin"), list.body());
        // Without viewEmail the list leaves out the email column.
        assertFalse(list.body().contains("Managed1@example.com"));
        String userId = value("SELECT userId FROM users WHERE userName='Managed1'");
        // Later lookups use this key: delete is addressed by metaObjectId, while the edit page and
        // userGroupXref use userId.
        String metaObjectId = value("SELECT metaObjectId FROM users WHERE userName='Managed1'");

        HttpResponse<String> edit = get("/userDetails?mode=edit&userId=" + userId);
        assertTrue(edit.body().contains("value=\"Managed1@example.com\"") && edit.body().contains("<option value=\"ultra\""), edit.body());
        // The pairs are name and value in turn, and groupHandles is sent twice so the form carries
        // two groups. The count of 2 below shows both were stored.
        HttpResponse<String> saved = post("/userDetails", "mode", "save", "userId", userId, "metaObjectId", metaObjectId, "username", "Managed1",
            "password", "", "password2", "", "email", "managed1@example.com", "groupHandles", "user", "groupHandles", "ultra");
        assertTrue(saved.body().contains("User successfully saved") && saved.body().contains("/userDetails?mode=list"), saved.body());
        assertEquals("2", value("SELECT COUNT(*) FROM userGroupXref WHERE userId=" + userId));

        HttpResponse<String> deleted = get("/userDetails?mode=delete&metaObjectId=" + metaObjectId);
        assertTrue(deleted.body().contains("User list"));
        // value gives null when no row matches, which is how the deleted user is shown to be gone.
        assertNull(value("SELECT userId FROM users WHERE userId=" + userId));
        assertEquals("0", value("SELECT COUNT(*) FROM userGroupXref WHERE userId=" + userId));
    }

    @Test
    void searchFiltersByEmailAndShowsChosenFields() throws Exception {
        SignInIT.makeUser("Managed2", "user");
        SignInIT.makeUser("Managed3", "user");
        // sql's int result is used as the new meta type's id in the rows and query parameters that
        // follow.
        int typeId = sql("INSERT INTO objMetaTypes (objTypeId, typeName, groupType) VALUES (1, 'job title', 'T')");
        sql("INSERT INTO objMetaData (metaObjectId, metaTypeId, data) SELECT metaObjectId, " + typeId + ", 'Editor' FROM users WHERE userName='Managed2'");
        signIn("admin", "admin");
        HttpResponse<String> list = get("/userDetails?mode=list&email=MANAGED2@&viewEmail=true&metaViewList=" + typeId);
        assertTrue(list.body().contains("userName: Managed2") && list.body().contains("email: Managed2@example.com"), list.body());
        assertTrue(list.body().contains("Job Title: Editor"), list.body());
        assertFalse(list.body().contains("Managed3"));
        // a meta field in the form filters on its value
        list = get("/userDetails?mode=list&meta_" + typeId + "=edit");
        assertTrue(list.body().contains("Managed2") && !list.body().contains("Managed3"), list.body());
    }

    @Test
    void searchGathersEachUsersRowsWhateverTheOrder() throws Exception {
        SignInIT.makeUser("Sorted1", "user");
        SignInIT.makeUser("Sorted2", "user");
        int hobby = sql("INSERT INTO objMetaTypes (objTypeId, typeName, groupType) VALUES (1, 'hobby', 'T')");
        int colour = sql("INSERT INTO objMetaTypes (objTypeId, typeName, groupType) VALUES (1, 'colour', 'T')");
        // Sorted1 gets hobbies a and c and colours x and y, while Sorted2 gets hobbies b and d and
        // no colour. Joining both types can therefore give several rows per user, and null colours
        // for Sorted2.
        String[][] rows = { { "Sorted1", "" + hobby, "a" }, { "Sorted1", "" + hobby, "c" }, { "Sorted2", "" + hobby, "b" }, { "Sorted2", "" + hobby, "d" },
            { "Sorted1", "" + colour, "x" }, { "Sorted1", "" + colour, "y" } };
        for (String[] row : rows) {
            sql("INSERT INTO objMetaData (metaObjectId, metaTypeId, data) SELECT metaObjectId, " + row[1] + ", '" + row[2] + "' FROM users WHERE userName='" + row[0] + "'");
        }
        // through the list page: Sorted2's two rows have no colour, a null column
        signIn("admin", "admin");
        HttpResponse<String> list = get("/userDetails?mode=list&username=sorted2&metaViewList=" + colour + "&metaViewList=" + hobby);
        // An empty Colour cell is the null column rendered as nothing.
        assertTrue(list.body().contains("userName: Sorted2") && list.body().contains("Colour: </td>"), list.body());

        // ordered by hobby, the two users' rows alternate
        UserSearch search = new UserSearch(null, "sorted", null, false);
        search.addFieldToShow(hobby);
        search.addFieldToShow(colour);
        // Ordered by hobby the rows run a, b, c, d, switching user on each row. The result must
        // still hold exactly one object per user, with Sorted1's hobbies in order a then c.
        search.setOrdering("datahobby", "ASC");
        ArrayList found;
        try (Connection connection = db()) {
            found = MetaObjectUtils.searchMetaObjects(search, connection);
        }
        assertEquals(2, found.size());
        assertArrayEquals(new String[] { "a", "c" }, ((MetaObject) found.get(0)).getMeta("hobby").metaValues);
        // The colours are copied before sorting so the MetaObject's own array is left as it was.
        // They are sorted because their order in the result is not checked.
        String[] colours = ((MetaObject) found.get(0)).getMeta("colour").metaValues.clone();
        Arrays.sort(colours);
        assertArrayEquals(new String[] { "x", "y" }, colours);

        // a number criterion on a users column
        search = new UserSearch(null, null, null, false);
        // FIELD_PK mapped to an Integer is a number criterion on the users table, here Sorted2's
        // userId.
        search.userTableValues.put(UserSearch.FIELD_PK, Integer.valueOf(value("SELECT userId FROM users WHERE userName='Sorted2'")));
        try (Connection connection = db()) {
            found = MetaObjectUtils.searchMetaObjects(search, connection);
        }
        assertEquals("Sorted2", ((MetaObject) found.get(0)).getMeta("userName").metaValues[0]);
    }

    @Test
    void permissionBranchesOfTheUserServlet() throws Exception {
        SignInIT.makeUser("Managed4", "user");
        String userId = value("SELECT userId FROM users WHERE userName='Managed4'");
        // not signed in: only one's own (new) record
        assertTrue(get("/userDetails?mode=edit&userId=1").body().contains("No permission"));
        assertTrue(get("/userDetails?mode=list").body().contains("No permission"));
        // Without a userId, edit gives a visitor the registration form.
        assertTrue(get("/userDetails?mode=edit").body().contains("<h1>Register</h1>"));
        signIn("Managed4", "secret");
        // A signed-in user can open their own record but not user 1, the list, or a delete.
        assertTrue(get("/userDetails?mode=edit&userId=" + userId).body().contains("value=\"Managed4@example.com\""));
        assertTrue(get("/userDetails?mode=edit&userId=1").body().contains("No permission"));
        assertTrue(get("/userDetails?mode=list").body().contains("No permission"));
        assertTrue(get("/userDetails?mode=delete&metaObjectId=1").body().contains("No permission"));
        // The refused delete left the admin row in place.
        assertEquals("admin", value("SELECT userName FROM users WHERE userId=1"));
    }

    @Test
    void adminManagesUserGroups() throws Exception {
        signIn("admin", "admin");
        HttpResponse<String> list = get("/userGroups");
        // The groups admin and denied already exist when the test starts.
        assertTrue(list.body().contains("<td>admin</td>") && list.body().contains("<td>denied</td>"), list.body());
        assertTrue(post("/userGroups", "mode", "save", "name", "Editors", "handle", "editors", "sessionTimeout", "600").body().contains("<td>Editors</td>"));
        assertEquals("600", value("SELECT sessionTimeout FROM userGroups WHERE handle='editors'"));
        assertTrue(get("/userGroups?mode=edit&handle=editors").body().contains("value=\"Editors\""));
        // a known handle updates its row rather than adding one
        post("/userGroups", "mode", "save", "name", "Chief editors", "handle", "editors", "sessionTimeout", "900");
        assertEquals("1", value("SELECT COUNT(*) FROM userGroups WHERE handle='editors'"));
        assertEquals("Chief editors 900", value("SELECT CONCAT(name, ' ', sessionTimeout) FROM userGroups WHERE handle='editors'"));
        // After the delete the list no longer names the group, and its row is gone.
        assertFalse(get("/userGroups?mode=delete&handle=editors").body().contains("editors"));
        assertNull(value("SELECT userGroupId FROM userGroups WHERE handle='editors'"));
    }

    @Test
    void userGroupsNeedASignedInAdmin() throws Exception {
        // The group pages refuse visitors who have not signed in, and refuse an ordinary user with
        // "No permission". The "user" group survives the refused delete.
        assertTrue(get("/userGroups").body().contains("You are not signed in"));
        SignInIT.makeUser("Managed5", "user");
        signIn("Managed5", "secret");
        HttpResponse<String> page = get("/userGroups?mode=delete&handle=user");
        assertTrue(page.body().contains("No permission"), page.body());
        assertEquals("user", value("SELECT handle FROM userGroups WHERE handle='user'"));
    }
}
