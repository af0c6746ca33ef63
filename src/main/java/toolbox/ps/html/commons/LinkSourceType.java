package toolbox.ps.html.commons;

/**
 * The Class LinkSourceType.
 */
public class LinkSourceType {

	/** HREF in &lt;a&gt; */
	public static final int A_HREF = 1 << 0;

	/** src in &lt;frame&gt; */
	public static final int FRAME_SRC = 1 << 1;

	/** src in &lt;img&gt; */
	public static final int IMG_SRC = 1 << 2;

	/** href in &lt;link&gt; */
	public static final int LINK_HREF = 1 << 3;

	/** href in &lt;area&gt; */
	public static final int AREA_HREF = 1 << 4;

	/** src in &lt;iframe&gt; */
	public static final int IFRAME_SRC = 1 << 5;

	/** value in &lt;option&gt; */
	public static final int OPTION_VALUE = 1 << 6;

	/** Reserved for all type */
	public static final int ALL = A_HREF | FRAME_SRC | IMG_SRC | LINK_HREF
			| AREA_HREF | IFRAME_SRC | OPTION_VALUE;

	/**
	 * Gets the link source type name.
	 * 
	 * @param linkSrcType
	 *            the link src type
	 * @return the link source type name
	 */
	public static String getLinkSourceTypeName(int linkSrcType) {
		// The constants are single-bit flags that can be combined into a mask, as ALL is. Only
		// single values have names here, so a mask such as A_HREF | IMG_SRC (5) falls to the
		// default.
		switch (linkSrcType) {
		case A_HREF:
			return "A_HREF";
		case FRAME_SRC:
			return "FRAME_SRC";
		case IMG_SRC:
			return "IMG_SRC";
		case LINK_HREF:
			return "LINK_HREF";
		case AREA_HREF:
			return "AREA_HREF";
		case IFRAME_SRC:
			return "IFRAME_SRC";
		case OPTION_VALUE:
			return "OPTION_VALUE";
		default:
			return "Unknown Link Src Type";
		}
	}

}
