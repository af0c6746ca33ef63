package toolbox.ps.utils.imageExtractor;

/**
 * Type ("jpg", "png", "gif", "bmp") and size of an image; an unset size reads 0.
 */
public class ImageMetadata {
	private String imageType;
	private int width;
	private int height;

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

}
