/*
 * Uploads generated JPEGs, zips and text files through the admin upload page, and downloads them
 * through the assets download page. Each test checks the page text, the assets rows, and the files
 * written under the webapp directory. An asset's file is filed under data/assets/images or
 * data/assets/files, in a folder named by the first letter of its name, as <name>_<id>, with _1
 * and _2 suffixes for the derived images. Ids are read from the "Asset N: " lines of the page, in
 * the order the files were handled.
 */
package com.prilazo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Uploading files and zips with image processing, and downloading them. */
class AssetsIT extends WebTest {
    /**
     * Must point at the same directory the server writes into, because the written and derived
     * files are read back from it.
     */
    static final File WEBAPP = new File(System.getProperty("webapp.dir", "src/main/webapp"));

    /**
     * A black RGB picture with one red pixel at its centre, encoded as JPEG in memory, so the
     * server gets a real image whose size it can read.
     */
    static byte[] jpg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(width / 2, height / 2, 0xff0000);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }

    /**
     * The file is sent in the multipart field "file", and processImage travels as the string
     * "true" or "false".
     */
    HttpResponse<String> uploadAsset(String typeId, String name, String caption, String fileName, byte[] content, boolean processImage) throws Exception {
        return upload("/admin/assets/upload.jsp", "file", fileName, content,
            "assetTypeId", typeId, "assetName", name, "caption", caption, "processImage", processImage ? "true" : "false");
    }

    static BufferedImage image(String path) throws Exception {
        return ImageIO.read(new File(WEBAPP, path));
    }

    @Test
    void adminUploadsAnImageAndItsDerivedImagesAreWritten() throws Exception {
        signIn("admin", "admin");
        // With an empty asset name, the caption "Sunset Over Sea" gives the stored name
        // sunsetoversea: lower-cased, without spaces, and filed under "s".
        HttpResponse<String> page = uploadAsset("1", "", "Sunset Over Sea", "sunset.jpg", jpg(400, 200), true);
        Matcher id = Pattern.compile("Asset (\\d+): ").matcher(page.body());
        assertTrue(id.find(), page.body());
        String assetId = id.group(1);
        assertTrue(page.body().contains("data/assets/images/s/sunsetoversea_" + assetId + ".jpg"), page.body());
        assertTrue(page.body().contains("thumb: data/assets/images/s/sunsetoversea_" + assetId + "_1.jpg"));
        assertTrue(page.body().contains("box: data/assets/images/s/sunsetoversea_" + assetId + "_2.png"));
        assertTrue(page.body().contains("File processed and saved succesfully."));
        assertTrue(page.body().contains("/images/icons/small/image.png"));
        // CONCAT_WS joins the columns with spaces, and checks the type, name, extension, caption
        // and the original 400 by 200 size in one value.
        assertEquals("1 sunsetoversea jpg Sunset Over Sea 400 200", value("SELECT CONCAT_WS(' ', assetTypeId, fileName, fileExtension, fileCaption, assetWidth, assetHeight) FROM assets WHERE assetId=" + assetId));

        BufferedImage thumb = image("data/assets/images/s/sunsetoversea_" + assetId + "_1.jpg");
        assertEquals(100, thumb.getWidth());
        // The 2:1 ratio is kept: 400 by 200 becomes 100 by 50 in the thumbnail.
        assertEquals(50, thumb.getHeight());
        // scaled to 200 x 100, then backfilled onto the 200 x 150 box, transparent around it
        BufferedImage box = image("data/assets/images/s/sunsetoversea_" + assetId + "_2.png");
        assertEquals(200, box.getWidth());
        assertEquals(150, box.getHeight());
        // The alpha is the top byte of getRGB. The box is PNG, so it can keep transparency, and
        // the assertions expect row 5 to fall outside the 100 rows of picture (alpha 0) and the
        // centre row 75 inside it (alpha 255).
        assertEquals(0, box.getRGB(100, 5) >>> 24);
        assertEquals(255, box.getRGB(100, 75) >>> 24);
    }

    @Test
    void aZipGivesOneAssetAnEntryAndATextFileKeepsItsAsset() throws Exception {
        signIn("admin", "admin");
        // One image entry and one text entry under photos/, so a single upload yields two assets.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(bytes)) {
            out.putNextEntry(new java.util.zip.ZipEntry("photos/small.jpg"));
            out.write(jpg(50, 80));
            out.putNextEntry(new java.util.zip.ZipEntry("photos/notes.txt"));
            out.write("just text".getBytes());
        }
        // With a name given and processImage true, each zip entry becomes its own asset named
        // after "batch". The ids come in entry order: the image first, then the text.
        HttpResponse<String> page = uploadAsset("1", "batch", "", "photos.zip", bytes.toByteArray(), true);
        Matcher ids = Pattern.compile("Asset (\\d+): ").matcher(page.body());
        assertTrue(ids.find());
        String imageId = ids.group(1);
        assertTrue(ids.find());
        String textId = ids.group(1);
        assertTrue(page.body().contains("data/assets/images/b/batch_" + imageId + ".jpg"), page.body());
        // small images are not scaled up
        BufferedImage thumb = image("data/assets/images/b/batch_" + imageId + "_1.jpg");
        // At 50 by 80 the picture already fits the thumbnail box, so it keeps its size.
        assertEquals(50, thumb.getWidth());
        assertEquals(80, thumb.getHeight());
        // The text entry gets the unsupported-format message but is still stored, with its txt
        // extension and its file.
        assertTrue(page.body().contains("***Image file format is not supported or is non standard."), page.body());
        assertEquals("txt", value("SELECT fileExtension FROM assets WHERE assetId=" + textId));
        assertTrue(new File(WEBAPP, "data/assets/images/b/batch_" + textId + ".txt").exists());
    }

    @Test
    void aZipNotProcessedAsImagesIsKeptWholeAndDownloads() throws Exception {
        signIn("admin", "admin");
        // The zip holds two text entries, built from name and content pairs.
        byte[] zip = ChartsIT.zip("one.txt", "first", "two.txt", "second");
        // With processImage false the zip is not opened, and the whole archive becomes one asset
        // under data/assets/files/b.
        HttpResponse<String> page = uploadAsset("2", "bundle", "", "bundle.zip", zip, false);
        Matcher id = Pattern.compile("Asset (\\d+): ").matcher(page.body());
        assertTrue(id.find(), page.body());
        assertTrue(page.body().contains("data/assets/files/b/bundle_" + id.group(1) + ".zip"));

        HttpResponse<byte[]> download = getBytes("/assets/download.jsp?assetId=" + id.group(1));
        assertEquals(200, download.statusCode());
        // The download must return the stored bytes unchanged, with a zip content type, an
        // attachment name of <name>_<id>.zip and the exact length.
        assertArrayEquals(zip, download.body());
        assertEquals("application/zip", download.headers().firstValue("Content-Type").get());
        assertEquals("attachment; filename=bundle_" + id.group(1) + ".zip", download.headers().firstValue("Content-Disposition").get());
        assertEquals(String.valueOf(zip.length), download.headers().firstValue("Content-Length").get());
        assertTrue(Files.exists(new File(WEBAPP, "data/assets/files/b/bundle_" + id.group(1) + ".zip").toPath()));
    }

    @Test
    void downloadRefusesNamesWithTwoDotsAndUnknownAssets() throws Exception {
        signIn("admin", "admin");
        // The upload itself succeeds, but a stored name containing ".." is answered with 404 on
        // download, the same as an id with no asset.
        HttpResponse<String> page = uploadAsset("2", "up..there", "", "x.txt", "text".getBytes(), false);
        Matcher id = Pattern.compile("Asset (\\d+): ").matcher(page.body());
        assertTrue(id.find(), page.body());
        assertEquals(404, getBytes("/assets/download.jsp?assetId=" + id.group(1)).statusCode());
        assertEquals(404, getBytes("/assets/download.jsp?assetId=999999").statusCode());
    }

    @Test
    void filesTheServerWouldRunAreRefused() throws Exception {
        signIn("admin", "admin");
        // A JSP expression: a .jsp file is refused on its own, and no asset line is shown.
        byte[] page = "<%= 6 * 7 %>".getBytes();
        HttpResponse<String> refused = uploadAsset("2", "page", "", "page.jsp", page, false);
        assertTrue(refused.body().contains("A file could not be saved."), refused.body());
        assertFalse(refused.body().contains("Asset "));
        // Inside a zip, the upper-case page.JSP is refused while ok.txt is still saved. No assets
        // row may end up with a jsp extension.
        byte[] zip = ChartsIT.zip("page.JSP", "<%= 6 * 7 %>", "ok.txt", "fine");
        HttpResponse<String> mixed = uploadAsset("2", "mixed", "", "mixed.zip", zip, true);
        assertTrue(mixed.body().contains("A file could not be saved."), mixed.body());
        assertTrue(mixed.body().contains("data/assets/files/m/mixed_"), mixed.body());
        assertEquals("0", value("SELECT COUNT(*) FROM assets WHERE fileExtension LIKE 'jsp'"));
    }

    @Test
    void aFileWhoseRowCannotBeSavedIsReportedAndNotKept() throws Exception {
        signIn("admin", "admin");
        // An extension longer than twenty characters makes the row fail. The upload must then
        // report an error, and no file with that ending may be left in data/upload.
        HttpResponse<String> page = uploadAsset("2", "long", "", "x.anextensionlongerthantwenty", "text".getBytes(), false);
        assertTrue(page.body().contains("A file could not be saved."), page.body());
        assertFalse(page.body().contains("Asset "));
        String[] left = new File(WEBAPP, "data/upload").list();
        // list gives null when data/upload does not exist, which also counts as nothing left.
        assertTrue(left == null || java.util.Arrays.stream(left).noneMatch(n -> n.endsWith("anextensionlongerthantwenty")));
    }

    @Test
    void uploadNeedsAnAdmin() throws Exception {
        // Without signing in, the upload page refuses with "No permission".
        assertTrue(uploadAsset("2", "x", "", "x.txt", "text".getBytes(), false).body().contains("No permission"));
    }
}
