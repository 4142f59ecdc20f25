/*
 * Uploads chart zips to /chartImport and checks both the stored chart and chartEntry rows and the
 * chart page that shows them. zip builds archives in memory, chartType inserts a three-entry chart
 * type per test, and chart writes a file body in the layout the importer reads. Tests cover
 * import, re-importing a week, error reporting and who may import.
 */
package com.prilazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/** Importing weekly charts from a zip, and showing them. */
class ChartsIT extends WebTest {
    /**
     * Arguments alternate entry name and content, written as UTF-8; an odd count throws
     * ArrayIndexOutOfBoundsException at the last name. AssetsIT reuses this.
     */
    static byte[] zip(String... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /** A chart type with room for three entries and two named columns. */
    static int chartType(String handle) throws Exception {
        // chartLength 3 caps how many entry lines are read, and col1Name and col2Name become the
        // table headings.
        return sql("INSERT INTO chartType (chartTypeHandle, chartTypeName, weekStartId, chartLength, col1Name, col2Name) VALUES ('"
            + handle + "', 'Chart " + handle + "', 1, 3, 'Artist', 'Title')");
    }

    static String chart(int year, int week, String... rows) {
        // Header line of year, week and description separated by tabs, then two lines the import
        // passes over, then one tab-separated line per entry.
        return year + "\t" + week + "\tWeek " + week + " of " + year + "\nskipped\nskipped\n" + String.join("\n", rows) + "\n";
    }

    HttpResponse<String> importZip(byte[] zip) throws Exception {
        return upload("/chartImport", "file", "charts.zip", zip);
    }

    @Test
    void adminImportsAZipAndTheChartIsShown() throws Exception {
        int typeId = chartType("albums");
        signIn("admin", "admin");
        assertTrue(get("/charts/index.jsp?chartTypeId=" + typeId).body().contains("There are no charts of this type."));
        // The page shows each row's second field before its first; a dash as the first field is
        // stored as -1, as the Band C row shows. The file Albums.txt in folder dir matches handle
        // albums.
        HttpResponse<String> progress = importZip(zip("dir/Albums.txt", chart(2026, 50, "2\t1\tBand A\tFirst", "1\t2\tBand B\tSecond",
            "-\t3\tBand C\tThird", "4\t4\tBand D\tFourth")));
        // The import answers with a streamed multipart/x-mixed-replace progress report naming each
        // processed file and ending with Done.
        assertTrue(progress.headers().firstValue("Content-Type").get().startsWith("multipart/x-mixed-replace"));
        assertTrue(progress.body().contains("Processed File dir/Albums.txt") && progress.body().contains("Done"), progress.body());
        // chartLength 3: the fourth line is not read
        assertEquals("3", value("SELECT COUNT(*) FROM chartEntry e JOIN chart c ON c.chartId=e.chartId WHERE c.chartTypeId=" + typeId));

        String page = get("/charts/index.jsp?chartTypeId=" + typeId).body();
        assertTrue(page.contains("Chart albums 2026 week 50: Week 50 of 2026"), page);
        assertTrue(page.contains("<th>Artist</th><th>Title</th>"));
        assertTrue(page.contains("<tr><td>1</td><td>2</td><td>Band A</td><td>First</td></tr>"), page);
        assertTrue(page.contains("<tr><td>3</td><td>-1</td><td>Band C</td><td>Third</td></tr>"), page);
        assertFalse(page.contains("Band D"));
    }

    @Test
    void reimportingAWeekReplacesItAndTheLatestYearAndWeekAreShown() throws Exception {
        int typeId = chartType("dance");
        signIn("admin", "admin");
        importZip(zip("dance.txt", chart(2025, 52, "1\t1\tOld\tSong")));
        importZip(zip("dance.txt", chart(2026, 3, "1\t1\tNew\tSong")));
        importZip(zip("dance.txt", chart(2026, 1, "1\t1\tEarly\tSong")));
        // The id of week 3 is kept to show that the re-import reuses the same chart row and
        // replaces its entries.
        String chartId = value("SELECT chartId FROM chart WHERE chartTypeId=" + typeId + " AND yearNo=2026 AND weekNo=3");
        importZip(zip("dance.txt", chart(2026, 3, "1\t1\tNewer\tSong", "2\t2\tAnother\tSong")));
        assertEquals("1", value("SELECT COUNT(*) FROM chart WHERE chartTypeId=" + typeId + " AND yearNo=2026 AND weekNo=3"));
        assertEquals(chartId, value("SELECT chartId FROM chart WHERE chartTypeId=" + typeId + " AND yearNo=2026 AND weekNo=3"));
        assertEquals("2", value("SELECT COUNT(*) FROM chartEntry WHERE chartId=" + chartId));

        String latest = get("/charts/index.jsp?chartTypeId=" + typeId).body();
        // Week 1 of 2026 was imported last, but the default page is chosen by year then week, so
        // week 3 is shown and the others appear as links.
        assertTrue(latest.contains("2026 week 3:") && latest.contains("Newer") && !latest.contains("<td>New</td>"), latest);
        assertTrue(latest.contains("yearNo=2025\">2025</a>") && latest.contains("weekNo=1\">1</a>"), latest);
        // a year without a week shows that year's latest week
        assertTrue(get("/charts/index.jsp?chartTypeId=" + typeId + "&yearNo=2025").body().contains("2025 week 52:"));
        assertTrue(get("/charts/index.jsp?chartTypeId=" + typeId + "&yearNo=2026&weekNo=1").body().contains("Early"));
    }

    @Test
    void fileErrorsStopTheImport() throws Exception {
        chartType("rock");
        signIn("admin", "admin");
        HttpResponse<String> unknown = importZip(zip("jazz.txt", chart(2026, 5, "1\t1\tA\tB")));
        // A file name matching no chart type handle fails the request with 500; the quote may come
        // back escaped as &apos; or plain, so both are accepted.
        assertEquals(500, unknown.statusCode());
        assertTrue(unknown.body().contains("could not recognise group handle &apos;jazz&apos;")
            || unknown.body().contains("could not recognise group handle 'jazz'"), unknown.body());
        // A week that is not a number is rejected, as is an entry line with fewer than four
        // fields.
        HttpResponse<String> badDate = importZip(zip("rock.txt", "2026\tweek five\tdesc\n"));
        assertTrue(badDate.body().contains("invalid year/week information"), badDate.body());
        HttpResponse<String> shortLine = importZip(zip("rock.txt", chart(2026, 5, "1\t1\tOnly artist")));
        assertTrue(shortLine.body().contains("not enough columns of data"), shortLine.body());
    }

    @Test
    void importNeedsAnAdminOrUltraUserAndAFile() throws Exception {
        assertTrue(importZip(zip("singles.txt", "")).body().contains("No permission"));
        SignInIT.makeUser("charter", "user");
        signIn("charter", "secret");
        assertTrue(importZip(zip("singles.txt", "")).body().contains("No permission"));
        SignInIT.makeUser("ultra1", "ultra");
        // A separate WebTest instance signs in as the ultra user, while this one stays signed in
        // as charter.
        WebTest ultra = new WebTest() { };
        ultra.signIn("ultra1", "secret");
        // An empty file name with no bytes gets the prompt and the import form back.
        HttpResponse<String> noFile = ultra.upload("/chartImport", "file", "", new byte[0]);
        assertTrue(noFile.body().contains("Please Select a Zip File to Upload") && noFile.body().contains("Import charts"), noFile.body());
    }
}
