package toolbox.ps.html.commons;

/**
 * A link to another page of the same article and that page's number (-1 when unknown).
 */
public class PageNumberInfo {

	private String url;
	private int pageNum;

	public PageNumberInfo(String url, int pageNum) {
		this.url = url;
		this.pageNum = pageNum;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
}
