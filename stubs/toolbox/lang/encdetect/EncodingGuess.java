/* Replacement for the outside toolbox.lang.encdetect.EncodingGuess: the result of HtmlEncodingDetector. */
package toolbox.lang.encdetect;

public class EncodingGuess {
	/** Java charset name to decode with, or "OTHER" */
	public String name;
	/** charset stated by the page, as written, or null */
	public String declaredCharset;
}
