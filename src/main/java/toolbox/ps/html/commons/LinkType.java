package toolbox.ps.html.commons;

/**
 * The Class LinkType.
 */
public class LinkType {

	/** Normal link */
	public static final int NORMAL_LINK = 0x0000;

	/** Text link */
	public static final int TEXT_LINK = 0x0001;

	/** Navigation link */
	public static final int NAVIGATION_LINK = 0x0002;

	/** Advertise link */
	public static final int ADVERTISE_LINK = 0x0004;

	/** Copyright link */
	public static final int COPYRIGHT_LINK = 0x0008;

	/** Comment link */
	public static final int COMMENT_LINK = 0x0010;

	/** Spam link */
	public static final int SPAM_LINK = 0x0020;

	/** Hidden link */
	public static final int HIDDEN_LINK = 0x0040;

	/** Option link */
	public static final int OPTION_LINK = NAVIGATION_LINK | HIDDEN_LINK;

	/** Frame link */
	public static final int FRAME_LINK = 0x0080;

	/** Rich-text link */
	public static final int RICH_TEXT_LINK = TEXT_LINK | FRAME_LINK;

	/**
	 * Gets the name of this link type
	 * 
	 * @param type
	 *            the type
	 * @return the long name
	 */
	public static final String getLinkTypeName(int type) {
		// The values are bit flags, and NORMAL_LINK (0) means no flag is set. OPTION_LINK (0x42)
		// and RICH_TEXT_LINK (0x81) are combinations with their own cases. Any other combination,
		// e.g. TEXT_LINK | ADVERTISE_LINK (5), falls to the default.
		switch (type) {
		case NORMAL_LINK:
			return "NORMAL_LINK";
		case TEXT_LINK:
			return "TEXT_LINK";
		case NAVIGATION_LINK:
			return "NAVIGATION_LINK";
		case ADVERTISE_LINK:
			return "ADVERTISE_LINK";
		case COPYRIGHT_LINK:
			return "COPYRIGHT_LINK";
		case COMMENT_LINK:
			return "COMMENT_LINK";
		case SPAM_LINK:
			return "SPAM_LINK";
		case OPTION_LINK:
			return "OPTION_LINK";
		case FRAME_LINK:
			return "FRAME_LINK";
		case RICH_TEXT_LINK:
			return "RICH_TEXT_LINK";
		case HIDDEN_LINK:
			return "HIDDEN_LINK";
		default:
			return "Unknown Link Type";
		}
	}

}
