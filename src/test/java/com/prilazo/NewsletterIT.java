/*
 * Puts a newsletter type, a newsletter and list items straight into the database. It then drives
 * the admin edit page with action queries and checks the rendered sections, the newsletterStories
 * rows written on save, and the HTML and text previews. After the first request names the
 * newsletter, later edit and preview requests carry no newsletterId and act on that same
 * newsletter. The newsletter type's handle also names the template folder, as the styled test
 * shows.
 */
package com.prilazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Building a newsletter from its templates, editing its stories, saving and previewing it. */
class NewsletterIT extends WebTest {
    int newsletter(String handle) throws Exception {
        // The handle picks the templates. The status and the header and footer values are what the
        // edit page and the previews are expected to show back.
        int typeId = sql("INSERT INTO newsletterTypes (newsletterTypeName, newsletterTypeHandle) VALUES ('Letter " + handle + "', '" + handle + "')");
        return sql("INSERT INTO newsletters (newsletterTypeId, status, fromAddress, htmlHeader, htmlFooter, textHeader, textFooter) VALUES ("
            + typeId + ", 'N', 'news@example.com', '<p>HTML HEAD</p>', '<p>HTML FOOT</p>', 'TEXT HEAD', 'TEXT FOOT')");
    }

    int story(String title) throws Exception {
        // Each story gets a list type of its own, named from the title with spaces turned into
        // underscores.
        int typeId = ListsIT.listType("letter_" + title.replace(' ', '_'), "");
        return ListsIT.item(typeId, title, 0, "NOW()", "NULL");
    }

    static int count(String text, String part) {
        // With a limit of -1, split keeps trailing empty pieces, so the number of pieces less one
        // is the number of matches. For example, "a,b," split on "," gives three pieces and a
        // count of 2. Pattern.quote makes the part a literal.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    String edit(String query) throws Exception {
        return get("/admin/newsletters/edit.jsp?" + query).body();
    }

    @Test
    void adminBuildsEditsSavesAndPreviewsANewsletter() throws Exception {
        int newsletterId = newsletter("weekly");
        int first = story("First story");
        int second = story("Second story");
        int event = story("Big event");
        signIn("admin", "admin");

        String page = edit("newsletterId=" + newsletterId);
        assertTrue(page.contains("<h1>Letter weekly</h1>") && page.contains("<p>HTML HEAD</p>") && page.contains("Section News") && page.contains("Section Events"), page);
        // A fresh newsletter shows one add control for each of its two sections.
        assertEquals(2, count(page, "value=\"add\""));

        edit("action=add&section=news&template=standard&listItemId=" + first);
        edit("action=add&section=news&template=brief&listItemId=" + second);
        page = edit("action=add&section=events&template=standard&listItemId=" + event);
        // news is full at its maxstories of 2: only events keeps its add control
        assertEquals(1, count(page, "value=\"add\""));
        assertTrue(page.contains("<div class=\"story\"><h2>First story</h2>") && page.contains("<p class=\"brief\"><b>Second story</b>"), page);
        // the events section has its own standard template
        assertTrue(page.contains("<div class=\"event\"><h2>Big event</h2><p>01 May 2026 to 03 May 2026</p>"), page);
        assertTrue(page.indexOf("First story") < page.indexOf("Second story"));

        // The index is 1-based: moving index 1 down puts the second story first, so the first
        // story's remove link now carries index 2.
        page = edit("action=down&section=news&index=1");
        assertTrue(page.indexOf("Second story") < page.indexOf("First story"), page);
        assertTrue(page.contains("action=remove&amp;section=news&amp;listItemId=" + first + "&amp;index=2"));

        // Removing index 1 renumbers the first story back to index 1. The news section drops below
        // its limit, so its add control returns.
        page = edit("action=remove&section=news&index=1&listItemId=" + second);
        assertFalse(page.contains("Second story"));
        assertTrue(page.contains("action=remove&amp;section=news&amp;listItemId=" + first + "&amp;index=1"), page);
        assertEquals(2, count(page, "value=\"add\""));

        assertTrue(edit("action=save").contains("Newsletter saved"));
        // The standard template is stored as presentation "s", and itemOrder starts at 1 in each
        // section.
        assertEquals("news " + first + " s 1", value("SELECT CONCAT_WS(' ', newsletterSection, listItemId, storyPresentation, itemOrder) FROM newsletterStories WHERE newsletterId=" + newsletterId + " AND newsletterSection='news'"));
        assertEquals("events " + event + " s 1", value("SELECT CONCAT_WS(' ', newsletterSection, listItemId, storyPresentation, itemOrder) FROM newsletterStories WHERE newsletterId=" + newsletterId + " AND newsletterSection='events'"));

        // read back from the database
        page = edit("newsletterId=" + newsletterId);
        assertTrue(page.contains("<h2>First story</h2>") && page.contains("<div class=\"event\"><h2>Big event</h2>") && !page.contains("Second story"), page);

        HttpResponse<String> html = get("/admin/newsletters/preview.jsp?format=h");
        assertTrue(html.headers().firstValue("Content-Type").get().startsWith("text/html"));
        assertTrue(html.body().contains("<p>HTML HEAD</p>") && html.body().contains("<p>HTML FOOT</p>") && html.body().contains("<h2>First story</h2>"), html.body());
        // The HTML preview must drop the admin controls, the section markers and any "#".
        assertFalse(html.body().contains("class=\"admin\"") || html.body().contains("<!--section") || html.body().contains("#"), html.body());

        HttpResponse<String> text = get("/admin/newsletters/preview.jsp?format=t");
        assertTrue(text.headers().firstValue("Content-Type").get().startsWith("text/plain"));
        // The text preview uses the text header and footer and ends a story with a "Read more"
        // link.
        assertTrue(text.body().contains("TEXT HEAD") && text.body().contains("TEXT FOOT") && text.body().contains("First story\n") && text.body().contains("Read more: http"), text.body());
        assertFalse(text.body().contains("HTML HEAD") || text.body().contains("<!--") || text.body().contains("admin"), text.body());
    }

    @Test
    void storiesOfDeletedItemsAreLeftOutAndAFailedSaveIsReported() throws Exception {
        int newsletterId = newsletter("pruned");
        int kept = story("Kept story");
        int gone = story("Gone story");
        signIn("admin", "admin");
        edit("newsletterId=" + newsletterId);
        edit("action=add&section=news&template=standard&listItemId=" + kept);
        edit("action=add&section=news&template=standard&listItemId=" + gone);
        // With its list item deleted, the story is left out of the next render, while the other
        // story stays.
        sql("DELETE FROM listItems WHERE listItemId=" + gone);
        String page = edit("");
        assertTrue(page.contains("Kept story") && !page.contains("Gone story"), page);
        // the newsletter is deleted while it is edited, so its stories cannot be stored
        sql("DELETE FROM newsletters WHERE newsletterId=" + newsletterId);
        page = edit("action=save");
        assertTrue(page.contains("The newsletter could not be saved.") && !page.contains("Newsletter saved"), page);
    }

    @Test
    void adminStyleBlocksStayOutOfThePreview() throws Exception {
        // The folder name matches the handle "styled", so this html.html is the newsletter's HTML
        // template. Its blocks between the admin style markers appear in the editor but must be
        // cut from the preview, while the text between them stays.
        File dir = new File(System.getProperty("webapp.dir", "src/main/webapp"), "WEB-INF/newsletters/styled");
        dir.mkdirs();
        Files.writeString(new File(dir, "html.html").toPath(), "<html><body>\n<!--admin style-->\n<style>.admin { color: red; }</style>\n"
            + "<!--/admin style-->\n<p>Between the blocks</p>\n<!--admin style--><p>Admin only</p><!--/admin style-->\n</body></html>\n");
        int newsletterId = newsletter("styled");
        signIn("admin", "admin");
        assertTrue(edit("newsletterId=" + newsletterId).contains("color: red"));
        String html = get("/admin/newsletters/preview.jsp?format=h").body();
        assertTrue(html.contains("Between the blocks") && !html.contains("color: red") && !html.contains("Admin only"), html);
    }

    @Test
    void unknownNewsletterIsAnsweredPlainly() throws Exception {
        signIn("admin", "admin");
        HttpResponse<String> page = get("/admin/newsletters/edit.jsp?newsletterId=999999");
        // An unknown id gets an ordinary 200 page with a message.
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("There is no newsletter 999999."));
    }

    @Test
    void editingNewslettersNeedsAnAdmin() throws Exception {
        // The newsletter is created before the request, so the refusal comes from not being signed
        // in rather than from a missing newsletter.
        assertTrue(edit("newsletterId=" + newsletter("guarded")).contains("No permission"));
    }
}
