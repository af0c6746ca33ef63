/*
 * Pairs an image URL with the ImageMetadata read for it; both are fixed at construction and
 * exposed through getters.
 */
package toolbox.ps.utils.imageExtractor;

public class ImageInfo {
	private String imgUrl;
	private ImageMetadata imageMetadata;

	public ImageInfo(String imgUrl, ImageMetadata imageMetadata) {
		this.imgUrl = imgUrl;
		this.imageMetadata = imageMetadata;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public ImageMetadata getImageMetadata() {
		return imageMetadata;
	}

}
