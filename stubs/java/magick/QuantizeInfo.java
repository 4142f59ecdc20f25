/*
 * Stand-in for JMagick's magick.QuantizeInfo: how far MagickImage.quantizeImage reduces colours.
 * Only the members this project calls.
 */
package magick;

public class QuantizeInfo {
	int numberColors;
	int dither;

	public void setNumberColors(int numberColors) {
		this.numberColors = numberColors;
	}

	public void setDither(int dither) {
		this.dither = dither;
	}
}
