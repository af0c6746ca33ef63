package toolbox.ps.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * StringUtils.similarityUrl, as ContentAnalyzer asks it whether a link looks like the page's URL.
 */
public class StringUtilsTest {

	@Test
	public void similarUrlsDifferOnlyInLikeCharacters() {
		assertTrue(StringUtils.similarityUrl("http://a.com/news/2013/a1.html", "http://a.com/news/2014/b2.html"));
		// same lengths, but letters stand where the other has digits
		assertFalse(StringUtils.similarityUrl("http://a.com/abc/123/x.html", "http://a.com/123/abc/x.html"));
	}
}
