/*
 * Unit checks, with no server, of how PostProcess picks a bounding box from an image's width and
 * height, how Asset.getImageDimensions scales into that box, and how an asset's file name parses
 * back. The shared process has a 300 by 200 landscape box, a 100 square box used within a 10%
 * tolerance, and a 150 by 250 portrait box.
 */
package com.prilazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.prilazo.asset.Asset;
import com.prilazo.asset.image.PostProcess;

import java.awt.Dimension;

import org.junit.jupiter.api.Test;

/** The bounding box a post-process gives an image, the scale-down-only rule, and asset file names. */
class ImageRulesTest {
    // square 100 within 10%, landscape 300 x 200, portrait 150 x 250
    PostProcess process = new PostProcess("p", 300, 200, 100, 0.1, 150, 250, "jpg", 80, null);

    @Test
    void squareImagesTakeTheSquareBox() {
        // 105 by 100 differs by 5%, within the 10% tolerance, so it counts as square.
        assertEquals(new Dimension(100, 100), process.getBoundingDimensions(105, 100));
    }

    @Test
    void portraitAndLandscapeImagesTakeTheirOwnBoxes() {
        assertEquals(new Dimension(150, 250), process.getBoundingDimensions(100, 200));
        assertEquals(new Dimension(300, 200), process.getBoundingDimensions(400, 200));
        // A square size of -1 turns the square box off, leaving only the landscape and portrait
        // boxes.
        PostProcess noSquare = new PostProcess("n", 300, 200, -1, 0.1, 150, 250, "jpg", 80, null);
        assertEquals(new Dimension(300, 200), noSquare.getBoundingDimensions(400, 200));
        assertEquals(new Dimension(150, 250), noSquare.getBoundingDimensions(100, 200));
    }

    @Test
    void squareServesAnOrientationWithoutItsOwnBox() {
        // The shorter constructor gives only a square box, so tall and wide images alike use it.
        PostProcess squareOnly = new PostProcess("s", 100, "jpg", 80, null);
        assertEquals(new Dimension(100, 100), squareOnly.getBoundingDimensions(100, 300));
        assertEquals(new Dimension(100, 100), squareOnly.getBoundingDimensions(300, 100));
    }

    @Test
    void imagesAreScaledDownToTheBoxButNeverUp() {
        Asset big = new Asset(1, 1, "big", 1, "jpg", "", 600, 300);
        // 600 by 300 into the 300 by 200 box scales by the smaller factor, 0.5, giving 300 by 150.
        // 120 by 80 already fits and is left as it is.
        assertEquals(new Dimension(300, 150), big.getImageDimensions(process));
        Asset small = new Asset(1, 1, "small", 1, "jpg", "", 120, 80);
        assertEquals(new Dimension(120, 80), small.getImageDimensions(process));
        Asset unknown = new Asset(1, "unknown", 1, "jpg", "");
        // An asset made without a width and height has no dimensions to scale, so the result is
        // null.
        assertNull(unknown.getImageDimensions(process));
    }

    @Test
    void anAssetFileNameReadsBackIntoNameIdAndExtension() {
        Asset asset = new Asset(1, "sunset", 1, "jpg", null);
        assertNull(asset.fileCaption);
        asset.assetId = 12;
        Asset read = new Asset();
        // The id is set after construction, and the name built from it must parse back into the
        // same name, id and extension.
        read.getAssetFromFileName(asset.getFileName());
        assertEquals("sunset", read.fileName);
        assertEquals(12, read.assetId);
        assertEquals("jpg", read.fileExtension);
    }
}
