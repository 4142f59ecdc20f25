/*
 * Builds resized copies of one asset's image. The main process loads the source image and stores
 * its width and height on the asset. For each post-process it then reloads the source and shrinks
 * it if it is larger than the target. It can centre the result on a transparent or textured
 * canvas, applies per-format colour or quality settings, and writes the file. Each step is
 * appended to a log file. The boolean overload runs the main one with a fresh map keyed by the
 * asset id and reports false when the stored message starts with "***".
 */
package com.prilazo.asset.image;

import com.prilazo.asset.Asset;
import com.prilazo.utils.FileUtils;
import com.prilazo.utils.PropertyFile;
import com.prilazo.utils.SiteUtils;
import com.prilazo.utils.StringUtils;

import java.awt.Dimension;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import magick.ImageInfo;
import magick.MagickImage;
import magick.QuantizeInfo;

public class ImageProcessor {

	/**
	 * Writes one file per entry of asset.postProcesses and records the outcome in processed under key,
	 * returning the same map. Any failure, including an unsupported type, is caught and recorded
	 * as a message starting "***", not thrown.
	 */
	public static TreeMap process(String path, String thumbnailPath, Asset asset, boolean deleteSource, TreeMap processed, String logPathAndFile, String key) throws IOException {

		// The data dictionary supplies the "dirsep" separator and props supplies "backfill.dir";
		// both are used only to build the backfill texture path.
		PropertyFile dataDictionary = PropertyFile.getDataDictionary();
		PropertyFile props = new PropertyFile("com.prilazo.properties.ImageProcessor");
		DateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss zzz");

		int thumbWidth = -1;
		int thumbHeight = -1;
		String thumbDensity = "72";
		try {

			// Throwing here sends "txt" files to the outer catch, so they get the "***" message
			// and, if deleteSource is set, the source file is deleted.
			if (asset.fileExtension.equals("txt")) {
				throw new IOException("File is not supported for image processing");
			}

			ImageInfo imageInfo = new ImageInfo(path + asset.getFilePath());
			// The thumbnail settings share the original's image info: both names point to one
			// object, so quality and compression set on imageInfo further down carry into the next
			// iteration's reload.
			ImageInfo thumbnailImageInfo = imageInfo;
			thumbnailImageInfo.setDensity(thumbDensity + "dpi");
			MagickImage image = new MagickImage(thumbnailImageInfo);
			Dimension originalImageDimension = image.getDimension();
			// These must be set before the loop, because getBoundingDimensions uses them to choose
			// between the square, portrait and landscape bounds.
			asset.assetWidth = originalImageDimension.width;
			asset.assetHeight = originalImageDimension.height;

			try {
				FileUtils.writeFile(logPathAndFile, df.format(new Date()) + ":  Original: " + path + asset.getFilePath() + "\n", true);
			} catch (IOException e) {
				System.out.println("com.prilazo.extsite.ImageProcessor: failure to write to log '" + logPathAndFile + "'\n" + e);
			}
			for (int it=0; it<asset.postProcesses.size(); it++) {

				PostProcess process = (PostProcess) asset.postProcesses.get(it);
				String thumbnailPathAndFile = thumbnailPath + asset.getImagePath(process);

				// An axis with no bound comes back as -1, which fails the w > 0 && h > 0 test
				// below, so that process gets no backfill.
				Dimension max = process.getBoundingDimensions(asset.assetWidth, asset.assetHeight);
				Dimension imageSize = asset.getImageDimensions(process);
				int w = max.width;
				int h = max.height;
				//Reload to catch any param changes
				image = new MagickImage(thumbnailImageInfo);
				image.transformRgbImage(1);
				// Images are only ever shrunk. For example, a 300x200 source with a 400x300 target
				// fails both tests and is written at 300x200.
				if (originalImageDimension.width > imageSize.width || originalImageDimension.height > imageSize.height)  {
					image = image.scaleImage(imageSize.width, imageSize.height).sharpenImage(1.0, 1.0);
				}
				// These values hold the size of this variant after scaling, and the backfill step
				// uses them to centre the image.
				thumbWidth = image.getDimension().width;
				thumbHeight = image.getDimension().height;

				// BACKFILL IF BOUNDS NOT ZERO AND IMAGE COMES IN LESS THAN BOUNDS
				if (process.backFill != null && (w > 0 && h > 0) && (thumbWidth < w || thumbHeight < h)) {
					// The canvas takes the full bounding size. For example, bounds of 200x200 with
					// a scaled image of 200x150 give a 200x200 canvas.
					MagickImage bgMagickImage = new MagickImage();

					// **************************************************************************************************
					// TRANSPARENCY - CREATE A TRANSPARENT IMAGE TO SUPERIMPOSE RESIZED IMAGE
					// **************************************************************************************************
					bgMagickImage.constituteImage(w, h, "RGBA", new byte[w * h * 4]);

					// **************************************************************************************************
					// BACKFILL - PAINT THE BACKGROUND TEXTURE BEHIND RESIZED IMAGE
					// **************************************************************************************************
					if (!process.backFill.startsWith("#")) {
						// A backFill value that starts with "#" skips the texture, which leaves
						// the canvas transparent behind the image.
						String backfillTexturePathAndFile = SiteUtils.getWebappRoot() + dataDictionary.getString("dirsep") + props.getString("backfill.dir") + dataDictionary.getString("dirsep") + process.backFill;
						try {
							ImageInfo backfillInfo = new ImageInfo(backfillTexturePathAndFile);
							MagickImage backfillMagickImage = new MagickImage(backfillInfo);
							bgMagickImage.textureImage(backfillMagickImage);
							backfillMagickImage = null;
						} catch (Exception e) {
							// The exception is thrown again with the texture path added, so the
							// outer catch logs which file failed.
							throw new Exception("Error processing background texture ( " + backfillTexturePathAndFile + " ): " + e.toString());
						}
					}

					// The offsets centre the image; for 200x200 bounds and a 200x150 image they
					// are (0, 25). Integer division drops the half pixel when the difference is
					// odd.
					bgMagickImage.compositeImage(2, image, (w - thumbWidth) / 2, (h - thumbHeight) / 2);
					image = bgMagickImage;
					bgMagickImage = null;
				}

				//If gif / png compress to 8 bit if possible
				if (process.fileExtension.equals("gif")) {
					// For gif and png, quality is used as the palette colour count. For jpg it is
					// the encoder quality. Any other extension is written without these settings.
					QuantizeInfo qf = new QuantizeInfo();
					qf.setNumberColors(process.quality);
					qf.setDither(8);
					image.quantizeImage(qf);
					imageInfo.setCompression(8);
				} else if (process.fileExtension.equals("png")) {
					QuantizeInfo qf = new QuantizeInfo();
					qf.setNumberColors(process.quality);
					qf.setDither(8);
					image.quantizeImage(qf);
					imageInfo.setCompression(7);
				} else if (process.fileExtension.equals("jpg")) {
					imageInfo.setQuality(process.quality);
					imageInfo.setCompression(5);
				}
				try {
					FileUtils.writeFile(logPathAndFile, df.format(new Date()) + ":  Thumb" + it + ": " + thumbnailPathAndFile + "\n", true);
				} catch (IOException e) {
					System.out.println("com.prilazo.extsite.ImageProcessor: failure to write to log '" + logPathAndFile + "'\n" + e);
				}
				// The target name is set on the image before writing, so moveFile is given the
				// same path as both source and destination.
				image.setFileName(thumbnailPathAndFile);
				image.setImageFormat(process.fileExtension);
				image.writeImage(imageInfo);
				try{
					FileUtils.moveFile(image.getFileName(), thumbnailPathAndFile);
				}catch (IOException e) {
					throw e;
				}
			}
			image = null;
			thumbnailImageInfo = null;
			imageInfo = null;
			// This line is reached only after every variant has been written. A failure part way
			// through leaves the earlier files on disk and records "***" instead.
			processed.put(key, "File processed and saved succesfully.");
		} catch (Exception e) {
			try {
				FileUtils.writeFile(logPathAndFile, "  Image process error: " + e + "\nOrigin file: " + path + asset.getFilePath() + "\n", true);
			} catch (IOException e2) {
				System.out.println("com.prilazo.extsite.ImageProcessor: failure to write to log '" + logPathAndFile + "'\n" + e);
			}
			processed.put(key, "***Image file format is not supported or is non standard. " + e);
			// The source file is deleted only on failure, and only when deleteSource is set.
			if (deleteSource) { FileUtils.deleteFile(path + asset.getFilePath()); }
		}

		// Some image files create a temp image 'originalfileandpath + .0', delete it.
		FileUtils.deleteFile(path + asset.getFilePath() + ".0");

		System.runFinalization();
		System.gc();
		return processed;
	}

	// processes the asset's images
	// returns false if processing reported an error
	public static boolean process(String path, String thumbnailPath, Asset asset, boolean deleteSource, String logPathAndFile) throws IOException {
		boolean wasProcessed = true;

		// The asset id string is used as the key both to store the message and to read it back on
		// the next line.
		TreeMap processed = process(path, thumbnailPath, asset, deleteSource, new TreeMap(), logPathAndFile, String.valueOf(asset.assetId));
		String message = (String) processed.get(String.valueOf(asset.assetId));
		if (StringUtils.nullString(message).startsWith("***")) {
			wasProcessed = false;
		}
		return wasProcessed;
	}

}
