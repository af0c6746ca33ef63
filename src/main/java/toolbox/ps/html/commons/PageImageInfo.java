/*
 * Pairs an image element with the index of the text segment it was found in, and carries a file
 * name and real URL that stay null until their setters are called.
 */
package toolbox.ps.html.commons;

public class PageImageInfo {
	
	private TextSegment.ElementInfo image;
	/**
	 * Taken as given by the constructor, with no range check, and has no setter.
	 */
	private int segmentIndex;
	/**
	 * image文件名
	 * 例如 02_0n7836.jpg 的 srcName = 02_0n7836
	 */
	private String srcName = null;
	
	/** Real url of image. */
	private String realUrl = null;
	
	/**
	 * 初始化参数
	 * @param image
	 * @param segmentIndex
	 */
	public PageImageInfo(TextSegment.ElementInfo image , int segmentIndex) {
		this.image = image;
		this.segmentIndex = segmentIndex;
	}
	
	public TextSegment.ElementInfo getImage() {
    	return image;
    }

	public int getSegmentIndex() {
    	return segmentIndex;
    }

	public String getSrcName() {
    	return srcName;
    }

	public void setSrcName(String srcName) {
    	this.srcName = srcName;
    }

	public String getRealUrl() {
		return realUrl;
	}

	public void setRealUrl(String realUrl) {
		this.realUrl = realUrl;
	}

	
	
}
