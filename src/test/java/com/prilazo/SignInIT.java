package com.prilazo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** Sign in, the admin and denied group checks and accessingAdmin's two ways. */
class SignInIT extends WebTest {
    /** A user with a password, in the given groups, subscribed to one newsletter as html. */
    static void makeUser(String name, String... groups) throws Exception {
        int metaObjectId = sql("INSERT INTO metaObjects (typeId, objName) VALUES (1, '" + name + "')");
        int userId = sql("INSERT INTO users (metaObjectId, userName, email, passwd) VALUES (" + metaObjectId + ", '" + name + "', '" + name + "@example.com', 'secret')");
        for (String group : groups) {
            sql("INSERT INTO userGroupXref (userId, groupId) SELECT " + userId + ", userGroupId FROM userGroups WHERE handle='" + group + "'");
        }
        int typeId = sql("INSERT INTO newsletterTypes (newsletterTypeName, newsletterTypeHandle) VALUES ('Weekly " + name + "', 'weekly_" + name + "')");
        sql("INSERT INTO newsletterSubs (userId, newsletterTypeId, newsletterFormat) VALUES (" + userId + ", " + typeId + ", 'h')");
    }

    @Test
    void userSignsInAndSeesWhoAndTheirNewsletters() throws Exception {
        makeUser("signin1", "user");
        HttpResponse<String> page = signIn("signin1", "secret");
        assertTrue(page.body().contains("Signed in as signin1"), page.body());
        assertTrue(page.body().contains("Weekly signin1: h"), page.body());
        // the session now knows the user
        assertTrue(get("/").body().contains("Signed in as signin1"));
    }

    @Test
    void wrongPasswordLandsOnTheFailurePage() throws Exception {
        makeUser("signin2", "user");
        HttpResponse<String> page = signIn("signin2", "wrong");
        assertTrue(page.body().contains("Sign in failed") && page.body().contains("Your details are incorrect, please try again."));
        assertFalse(get("/").body().contains("Signed in as"));
    }

    @Test
    void adminFromTheAdminLoginPageLandsOnTheAdminHome() throws Exception {
        HttpResponse<String> page = postFrom("/admin/login.jsp", "/login", "username", "admin", "password", "admin");
        assertTrue(page.body().contains("<h1>Admin</h1>") && page.body().contains("/userDetails?mode=list"), page.body());
    }

    @Test
    void adminLoginWithoutRefererIsReadFromTheAdminLoginParameter() throws Exception {
        assertTrue(post("/login", "username", "admin", "password", "admin", "adminLogin", "true").body().contains("<h1>Admin</h1>"));
        WebTest other = new WebTest() { };
        assertTrue(other.post("/login", "username", "admin", "password", "admin").body().contains("<h1>Welcome</h1>"));
    }

    @Test
    void adminSignedInFromAnOrdinaryPageLandsOnTheSuccessPage() throws Exception {
        HttpResponse<String> page = postFrom("/user/login.jsp", "/login", "username", "admin", "password", "admin");
        assertTrue(page.body().contains("<h1>Welcome</h1>"), page.body());
    }

    @Test
    void wrongPairFromTheAdminLoginPageLandsOnTheAdminFailurePage() throws Exception {
        HttpResponse<String> page = postFrom("/admin/login.jsp", "/login", "username", "admin", "password", "wrong");
        assertTrue(page.body().contains("Admin sign in failed") && page.body().contains("Your details are incorrect"), page.body());
    }

    @Test
    void nonAdminFromTheAdminLoginPageLandsOnTheOrdinarySuccessPage() throws Exception {
        makeUser("signin3", "user");
        HttpResponse<String> page = postFrom("/admin/login.jsp", "/login", "username", "signin3", "password", "secret");
        assertTrue(page.body().contains("<h1>Welcome</h1>") && page.body().contains("Signed in as signin3"), page.body());
    }

    @Test
    void deniedUserCannotSignIn() throws Exception {
        makeUser("signin4", "user", "denied");
        assertTrue(signIn("signin4", "secret").body().contains("Your details are incorrect"));
        assertFalse(get("/").body().contains("Signed in as"));
    }
}
