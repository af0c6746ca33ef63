package toolbox.ps.html.commons;

/**
 * The Enum PageType.
 * classification of new page's type.

 */
public enum PageType {

	// Page Categories
	/** normal page */
	NORMAL_PAGE(0x00000),
	/**Theme page*/
	THEME_PAGE(0x00001),	
	/**Navigate page*/
	NAVIGATE_PAGE(0x00002),	
	/**Image page*/
	IMAGE_PAGE(0x00003),	
	
	// Content Categories
	/** extend: doc page */
	DOC_PAGE(0x10000),
	/** extend: xls page EXCEL*/
	XLS_PAGE(0x20000),
	/** extend: ppt page POWERPOINT*/
	PPT_PAGE(0x30000),
	/** extend: rtf page*/
	RTF_PAGE(0x40000),
	/** extend: pdf page*/
	PDF_PAGE(0x50000),
	/** extend: xml page, content type: rss*/
	XML_RSS_PAGE(0x60000),
	

	/** Invalid Page */
	INVALID_PAGE(-1);
	// --------------------------------------------------------------------

	/** int value. */
	private int val;
	
	/**
	 * Internal construct.
	 *
	 * @param val the val
	 */
	PageType(int val) {		
		this.val = val;
	}

	/**
	 * Gets the int value.
	 *
	 * @return the int value
	 */
	public int val() {
		// Page categories use 0 to 3, while content categories step by 0x10000, from DOC_PAGE
		// (65536) to XML_RSS_PAGE (0x60000).
		return this.val;
	}
	
	/**
	 * Gets the string from int.
	 *
	 * @param val the val
	 * @return the java.lang. string
	 */
	public static java.lang.String toString(int val) {
		// Linear scan by numeric value. INVALID_PAGE (-1) returns its own name, and any value with
		// no matching constant gets the fallback string.
		for (PageType t : values()) {
			if (t.val == val) {
				return t.name();
			}
		}
	
		return "Illegal-Page-Type";
	}
}
