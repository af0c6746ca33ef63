package toolbox.ps.html.commons;

/**
 * The layout of a page: mainly text, or mainly photos.
 */
public enum LayoutType {
	TEXT, PHOTO
}
