/*
 * Stand-in for JMagick's magick.MagickImage (ImageMagick's native library does not run here). It
 * does the image work with the JDK's ImageIO and Java2D: read, scale, sharpen, canvas, texture,
 * composite, colour reduction and writing jpg, png or gif. Only the members this project calls.
 */
package magick;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class MagickImage {
	private BufferedImage image;
	private String fileName;
	private String format;

	public MagickImage() {
	}

	public MagickImage(ImageInfo info) throws IOException {
		image = ImageIO.read(new File(info.fileName));
		if (image == null) {
			throw new IOException("No image could be read from " + info.fileName);
		}
		image = toArgb(image);
		fileName = info.fileName;
	}

	private MagickImage(BufferedImage image) {
		this.image = image;
	}

	public Dimension getDimension() {
		return new Dimension(image.getWidth(), image.getHeight());
	}

	public void transformRgbImage(int colorspace) {
		image = toArgb(image);
	}

	public MagickImage scaleImage(int width, int height) {
		BufferedImage scaled = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.drawImage(image, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
		g.dispose();
		return new MagickImage(scaled);
	}

	// A 3x3 unsharp kernel; the strength grows with sigma.
	public MagickImage sharpenImage(double radius, double sigma) {
		float s = (float) (sigma / 4);
		float[] kernel = { 0, -s, 0, -s, 1 + 4 * s, -s, 0, -s, 0 };
		return new MagickImage(new ConvolveOp(new Kernel(3, 3, kernel), ConvolveOp.EDGE_NO_OP, null).filter(image, null));
	}

	// A canvas built from raw pixels, 4 bytes each in the order the map names (RGBA).
	public void constituteImage(int width, int height, String map, byte[] pixels) {
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int p = (y * width + x) * 4;
				int r = pixels[p] & 0xff, g = pixels[p + 1] & 0xff, b = pixels[p + 2] & 0xff, a = pixels[p + 3] & 0xff;
				image.setRGB(x, y, (a << 24) | (r << 16) | (g << 8) | b);
			}
		}
	}

	// Tiles the texture over the whole image.
	public void textureImage(MagickImage texture) {
		Graphics2D g = image.createGraphics();
		for (int y = 0; y < image.getHeight(); y += texture.image.getHeight()) {
			for (int x = 0; x < image.getWidth(); x += texture.image.getWidth()) {
				g.drawImage(texture.image, x, y, null);
			}
		}
		g.dispose();
	}

	// Draws the other image over this one at the offset.
	public void compositeImage(int operator, MagickImage other, int x, int y) {
		Graphics2D g = image.createGraphics();
		g.setComposite(AlphaComposite.SrcOver);
		g.drawImage(other.image, x, y, null);
		g.dispose();
	}

	// Reduces each colour channel to as many levels as keep the colours within numberColors.
	public void quantizeImage(QuantizeInfo info) {
		if (info.numberColors < 2) {
			return;
		}
		int levels = Math.max(2, (int) Math.floor(Math.cbrt(info.numberColors) + 1e-9));
		float step = 255f / (levels - 1);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int argb = image.getRGB(x, y);
				int r = Math.round(Math.round(((argb >> 16) & 0xff) / step) * step);
				int g = Math.round(Math.round(((argb >> 8) & 0xff) / step) * step);
				int b = Math.round(Math.round((argb & 0xff) / step) * step);
				image.setRGB(x, y, (argb & 0xff000000) | (r << 16) | (g << 8) | b);
			}
		}
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setImageFormat(String format) {
		this.format = format;
	}

	// Writes to the file name in the image format; jpg takes the info's quality.
	public boolean writeImage(ImageInfo info) throws IOException {
		String type = (format == null) ? fileName.substring(fileName.lastIndexOf('.') + 1) : format;
		File file = new File(fileName);
		file.getAbsoluteFile().getParentFile().mkdirs();
		if (type.equalsIgnoreCase("jpg") || type.equalsIgnoreCase("jpeg")) {
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.drawImage(image, 0, 0, Color.WHITE, null);
			g.dispose();
			ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpg").next();
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(Math.max(0, Math.min(100, info.quality)) / 100f);
			file.delete();
			ImageOutputStream out = ImageIO.createImageOutputStream(file);
			writer.setOutput(out);
			writer.write(null, new IIOImage(rgb, null, null), param);
			out.close();
			writer.dispose();
			return true;
		}
		Iterator writers = ImageIO.getImageWritersByFormatName(type);
		if (!writers.hasNext()) {
			throw new IOException("Cannot write images as " + type);
		}
		return ImageIO.write(image, type, file);
	}

	private static BufferedImage toArgb(BufferedImage source) {
		if (source.getType() == BufferedImage.TYPE_INT_ARGB) {
			return source;
		}
		BufferedImage argb = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = argb.createGraphics();
		g.drawImage(source, 0, 0, null);
		g.dispose();
		return argb;
	}
}
