/*
 * Stand-in for JMagick's magick.ImageInfo (ImageMagick's Java interface, whose native part does not
 * run here): the settings an image is read and written with. Only the members this project calls.
 */
package magick;

public class ImageInfo {
	String fileName;
	String density;
	int compression;
	int quality = 75;

	public ImageInfo() {
	}

	public ImageInfo(String fileName) {
		this.fileName = fileName;
	}

	public void setDensity(String density) {
		this.density = density;
	}

	public void setCompression(int compression) {
		this.compression = compression;
	}

	// 0 to 100, used for jpg output
	public void setQuality(int quality) {
		this.quality = quality;
	}
}
