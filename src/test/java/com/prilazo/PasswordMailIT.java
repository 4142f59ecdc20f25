package com.prilazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.prilazo.utils.MailManager;
import com.prilazo.utils.SiteUtils;

import java.lang.reflect.Proxy;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The forgotten password mail, through the local SMTP server the settings name. */
class PasswordMailIT extends WebTest {
    @RegisterExtension
    static GreenMailExtension mailServer = new GreenMailExtension(ServerSetupTest.SMTP);

    @Test
    void passwordIsMailedToTheUsersEmail() throws Exception {
        SignInIT.makeUser("forgetful", "user");
        HttpResponse<String> page = post("/sendPassword", "email", "forgetful@example.com");
        assertTrue(page.body().contains("Your password has been sent successfully"), page.body());
        MimeMessage[] mails = mailServer.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("forgetful@example.com", mails[0].getAllRecipients()[0].toString());
        assertEquals("Your password", mails[0].getSubject());
        assertEquals("noreply@localhost", mails[0].getFrom()[0].toString());
        // a new password is mailed and saved; the old one is never sent
        Matcher sent = Pattern.compile("Your password is: (\\w+)").matcher(GreenMailUtil.getBody(mails[0]));
        assertTrue(sent.find());
        assertNotEquals("secret", sent.group(1));
        assertTrue(signIn("forgetful", sent.group(1)).body().contains("Signed in as forgetful"));
    }

    @Test
    void aPasswordThatCannotBeSentIsReported() throws Exception {
        // An address with no user gets the failure message.
        HttpResponse<String> page = post("/sendPassword", "email", "nobody@example.com");
        assertTrue(page.body().contains("It has not been possible to send your password"), page.body());
        SignInIT.makeUser("unsent", "user");
        // With the SMTP server stopped, sending fails. The stored password must stay "secret", so
        // a new one is kept only once its mail has gone.
        mailServer.stop();
        page = post("/sendPassword", "email", "unsent@example.com");
        assertTrue(page.body().contains("It has not been possible to send your password"), page.body());
        assertEquals("secret", value("SELECT passwd FROM users WHERE userName='unsent'"));
    }

    @Test
    void emptyEmailIsRefused() throws Exception {
        // An empty email is refused on the form itself, and no mail is sent.
        HttpResponse<String> page = post("/sendPassword", "email", "");
        assertTrue(page.body().contains("Forgotten password") && page.body().contains("You must enter an email address"));
        assertEquals(0, mailServer.getReceivedMessages().length);
    }

    @Test
    void aListOfReplacementTablesSendsOneMailEach() throws Exception {
        // The proxy answers getRealPath with the webapp directory and gives null for any other
        // call. This is enough context for contextInitialized to load the settings used by
        // MailManager.
        ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServletContext.class },
            (proxy, method, args) -> method.getName().equals("getRealPath") ? System.getProperty("webapp.dir") : null);
        new SiteUtils().contextInitialized(new ServletContextEvent(context));
        ArrayList tables = new ArrayList();
        for (String who : new String[] { "one", "two" }) {
            Hashtable table = new Hashtable();
            table.put("email", who + "@example.com");
            table.put("password", "pw-" + who);
            tables.add(table);
        }
        // Each table supplies the recipient under "email" and the replacement under "password".
        // The two tables must give two mails, received in list order.
        MailManager.send(-1, "password", "Reminder", "noreply@localhost", tables);
        MimeMessage[] mails = mailServer.getReceivedMessages();
        assertEquals(2, mails.length);
        for (int i = 0; i < 2; i++) {
            String who = i == 0 ? "one" : "two";
            assertEquals(who + "@example.com", mails[i].getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(mails[i]).contains("Your password is: pw-" + who));
        }
    }
}
