/*
 * Drives the /userDetails registration form over HTTP against a real database. A visitor registers
 * with a newsletter subscription and a Town field, signs in, then edits their own record. Other
 * tests check that rejected input comes back with error messages and that a signed-in user cannot
 * overwrite someone else's record. Each test seeds rows with sql, posts name/value pairs with
 * post, and reads the stored results back with value.
 */
package com.prilazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** Registering, updating one's own details with newsletter subscriptions, and the form's errors. */
class RegisterIT extends WebTest {
    @Test
    void visitorRegistersThenUpdatesTheirOwnDetails() throws Exception {
        int typeId = sql("INSERT INTO newsletterTypes (newsletterTypeName, newsletterTypeHandle) VALUES ('Register news', 'register_news')");
        // A meta type attached to the user object type ('usr') makes the form offer an extra Town
        // field named meta_<id>.
        int townId = sql("INSERT INTO objMetaTypes (objTypeId, typeName) SELECT objTypeId, 'Town' FROM objTypes WHERE typeHandle='usr'");
        String form = get("/userDetails?mode=edit").body();
        // Before anyone registers, the blank form already lists the new newsletter type and an
        // empty Town field, so both come from the rows inserted above.
        assertTrue(form.contains("name=\"newsletter_" + typeId + "\"") && form.contains("Town <input type=\"text\" name=\"meta_" + townId + "\" value=\"\""), form);

        // With no userId in the post, the save creates a new account rather than updating one.
        HttpResponse<String> page = post("/userDetails", "mode", "save", "username", "newbie", "password", "pw1", "password2", "pw1",
            "email", "newbie@example.com", "newsletter_" + typeId, "t", "meta_" + townId, "Leeds");
        assertTrue(page.body().contains("Thank you for registering"), page.body());
        String userId = value("SELECT userId FROM users WHERE userName='newbie'");
        // A self-registered account is placed in the 'user' group without asking for it.
        assertEquals("user", value("SELECT g.handle FROM userGroupXref x JOIN userGroups g ON g.userGroupId=x.groupId WHERE x.userId=" + userId));
        assertEquals("t", value("SELECT newsletterFormat FROM newsletterSubs WHERE userId=" + userId + " AND newsletterTypeId=" + typeId));

        // The subscription shows on the signed-in page as the type name followed by the chosen
        // format.
        assertTrue(signIn("newbie", "pw1").body().contains("Register news: t"));
        String metaObjectId = value("SELECT metaObjectId FROM users WHERE userId=" + userId);
        assertEquals("Leeds", value("SELECT data FROM objMetaData WHERE metaObjectId=" + metaObjectId + " AND metaTypeId=" + townId));
        form = get("/userDetails?mode=edit&userId=" + userId).body();
        assertTrue(form.contains("value=\"newbie@example.com\"") && form.contains("name=\"meta_" + townId + "\" value=\"Leeds\"")
            && form.contains("<input type=\"hidden\" name=\"groupHandles\" value=\"user\" />"), form);
        // Sending userId and metaObjectId makes this save an update of the existing record, and
        // the hidden groupHandles value is posted back as the edit form supplied it.
        page = post("/userDetails", "mode", "save", "userId", userId, "metaObjectId", metaObjectId, "username", "newbie",
            "password", "", "password2", "", "email", "changed@example.com", "newsletter_" + typeId, "h", "groupHandles", "user", "meta_" + townId, "York");
        assertTrue(page.body().contains("Your details have been saved"), page.body());
        assertEquals("changed@example.com", value("SELECT email FROM users WHERE userId=" + userId));
        // Blank password fields on an update leave the stored password as it was.
        assertEquals("pw1", value("SELECT passwd FROM users WHERE userId=" + userId));
        assertEquals("h", value("SELECT newsletterFormat FROM newsletterSubs WHERE userId=" + userId));
        assertEquals("user", value("SELECT g.handle FROM userGroupXref x JOIN userGroups g ON g.userGroupId=x.groupId WHERE x.userId=" + userId));
        assertEquals("York", value("SELECT data FROM objMetaData WHERE metaObjectId=" + metaObjectId + " AND metaTypeId=" + townId));
    }

    @Test
    void formErrorsComeBackWithTheEnteredValues() throws Exception {
        // Each post here fails a different check, and the page comes back with the message and the
        // values the user entered.
        HttpResponse<String> page = post("/userDetails", "mode", "save", "username", "typo", "password", "a", "password2", "b", "email", "typo@example.com");
        assertTrue(page.body().contains("Passwords do not match") && page.body().contains("value=\"typo@example.com\""), page.body());
        page = post("/userDetails", "mode", "save", "username", "nopass", "password", "", "password2", "", "email", "nopass@example.com");
        assertTrue(page.body().contains("You must enter a password"));
        page = post("/userDetails", "mode", "save", "username", "bademail", "password", "a", "password2", "a", "email", "nowhere");
        assertTrue(page.body().contains("Invalid email"));
        page = post("/userDetails", "mode", "save", "username", "admin", "password", "a", "password2", "a", "email", "other@example.com");
        assertTrue(page.body().contains("A user already exists with that user name"));
        // A 150-character name passes the checks above but the save itself fails, giving only the
        // general failure message.
        page = post("/userDetails", "mode", "save", "username", "x".repeat(150), "password", "a", "password2", "a", "email", "long@example.com");
        assertTrue(page.body().contains("It has not been possible to save the user"), page.body());
        // No refused attempt left a row. 'admin' already exists, so that attempt is checked by its
        // email instead.
        assertNull(value("SELECT userId FROM users WHERE userName IN ('typo', 'nopass', 'bademail') OR email='other@example.com'"));
    }

    @Test
    void emptyUserNameIsRefusedNotAnError() throws Exception {
        // An empty user name gets an ordinary 200 page saying 'No permission', not a validation
        // message or a server error.
        HttpResponse<String> page = post("/userDetails", "mode", "save", "username", "", "password", "a", "password2", "a", "email", "x@example.com");
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("No permission"), page.body());
    }

    @Test
    void signedInUserCannotSaveAnotherUsersRecord() throws Exception {
        SignInIT.makeUser("nosy", "user");
        // makeUser evidently gives the account the password 'secret', which this sign-in relies
        // on.
        signIn("nosy", "secret");
        HttpResponse<String> page = post("/userDetails", "mode", "save", "userId", "1", "metaObjectId", "1", "username", "admin", "password", "x", "password2", "x", "email", "a@example.com");
        assertTrue(page.body().contains("No permission"));
        // The admin's stored password is unchanged, so the refused save wrote nothing.
        assertEquals("admin", value("SELECT passwd FROM users WHERE userId=1"));
    }
}
