/*
 * Rebuilds a page's text segments by walking every DOM leaf in document order and skipping empty
 * leaf segments. Each remaining leaf is merged into the previous result segment when both leaves
 * share the nearest TABLE or DIV ancestor and couldMerge agrees. Otherwise the leaf starts a new
 * segment. Result segments are copies drawn from a pooled allocator that is freed at the start of
 * every merge. domain is set per call from the page URL and feeds the same-domain link test.
 */
package toolbox.ps.html.mergers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import toolbox.misc.net.UrlUtils;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.ParsedLink;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;
import toolbox.ps.html.parser.DomElementType;
import toolbox.ps.html.parser.HtmlAbstractElement;
import toolbox.ps.html.parser.HtmlBranchElement;
import toolbox.ps.html.parser.HtmlLeafElement;
import toolbox.ps.utils.ObjectAllocator;

public class GeneralMerger implements IMerger {

	/**
	 * Domain of the page being merged. merge sets it and isLinksMainlyInSelfDomain reads it.
	 */
	private String domain;

	private ObjectAllocator<TextSegment> segmentAllocator
		= new ObjectAllocator<TextSegment>(500) {
		protected TextSegment newInstance () {
			return new TextSegment();
		}
	};


	public void merge (HtmlParseInfo parseInfo, Map<String, Object> references) {
		domain = UrlUtils.getDomainFromUrl(parseInfo.getUrl().toString());
		segmentAllocator.freeAll();

		// Assumes the DOM root is a branch element, and a leaf root would throw
		// ClassCastException.
		List<HtmlLeafElement> leafElements = ((HtmlBranchElement)parseInfo.getDomTree()).getAllLeaves();
		List<TextSegment> resultSegments = new ArrayList<TextSegment>(parseInfo.getTextSegments().size());
		HtmlLeafElement prevElement = null;
		TextSegment prevSegment = null;

		for (HtmlLeafElement element : leafElements) {
			TextSegment segment = element.getTextSegment();
			if (segment.isEmpty()) {
				continue;
			}

			// The first non-empty leaf always starts a segment, and prevElement is set alongside
			// it, so inSameHtmlBlock never receives null.
			if (prevSegment == null) {
				prevSegment = segmentAllocator.allocate();
				// Merges go into this allocated copy, not into the leaf's own segment object.
				prevSegment.copy(segment);
				resultSegments.add(prevSegment);
			}
			else if (inSameHtmlBlock(prevElement, element) && couldMerge(prevSegment, segment)) {
				prevSegment.merge(segment);
			}
			else {
				prevSegment = segmentAllocator.allocate();
				prevSegment.copy(segment);
				resultSegments.add(prevSegment);
			}
			prevElement = element;
		}

		parseInfo.setTextSegments(resultSegments);
	}


	/**
	 * Climbs from each element to its nearest TABLE or DIV branch ancestor, treating an element
	 * that is its own parent as the root. The two ancestors are compared by identity. Two elements
	 * without such an ancestor both get null and count as the same block.
	 */
	private boolean inSameHtmlBlock (HtmlAbstractElement element1, HtmlAbstractElement element2) {
		HtmlAbstractElement ancestor1 = null;

		while (element1.getParent() != element1) {
			element1 = element1.getParent();

			if (! (element1 instanceof HtmlBranchElement)) {
				continue;
			}

			DomElementType elementType = element1.getType();

			if (elementType.equals(DomElementType.TABLE)
				|| elementType.equals(DomElementType.DIV)) {
				ancestor1 = element1;
				break;
			}
		}

		HtmlAbstractElement ancestor2 = null;

		while (element2.getParent() != element2) {
			element2 = element2.getParent();

			if (! (element2 instanceof HtmlBranchElement)) {
				continue;
			}

			DomElementType elementType = element2.getType();

			if (elementType.equals(DomElementType.TABLE)
				|| elementType.equals(DomElementType.DIV)) {
				ancestor2 = element2;
				break;
			}
		}

		return ancestor1 == ancestor2;
	}


	/**
	 * The rules are applied in order and the first decisive one wins. For example, two 6-character
	 * segments with different guess types, 2 links and 4 anchor characters give 4 + 2*2 = 8, which
	 * is not above 12*0.8 = 9.6. The combined type is therefore TEXT_SEGMENT, and since the
	 * lengths tie, the result is whether cur is a text segment.
	 */
	public boolean couldMerge (TextSegment prev, TextSegment cur) {
		SegmentType prevSegmentType = prev.getSegmentType();
		SegmentType curSegmentType = cur.getSegmentType();

		if (prevSegmentType != curSegmentType) {
			return false;
		}

		int prevGuessType = prev.getGuessType();
		int curGuessType = cur.getGuessType();
		StringBuilder textBuffer;
		boolean noReturn;

		// A link segment absorbs either a link segment with the same bgColor or a segment with at
		// most one letter. Even then, both must agree on whether most of their links stay in the
		// page's domain.
		if (prevGuessType == TextSegment.LINK_SEGMENT
			&& ((curGuessType == TextSegment.LINK_SEGMENT && prev.getStyleInfo().bgColor == cur.getStyleInfo().bgColor)
				|| cur.getNumOfLetterChars() <= 1)) {
			return isLinksMainlyInSelfDomain(prev) == isLinksMainlyInSelfDomain(cur);
		}

		int prevNumOfNonWhitespaceChars = prev.getNumOfNonWhitespaceChars();
		int curNumOfNonWhitespaceChars  = cur.getNumOfNonWhitespaceChars();

		if ((prev.getStyleInfo().fontWeight > 0 && prevNumOfNonWhitespaceChars > 0)
			|| (cur.getStyleInfo().fontWeight > 0 && curNumOfNonWhitespaceChars > 0)) {
			// if one of them has a high fontWeight and at least one non-whitespace char

			// check that the whitespace between them contains no line break
			noReturn = true;
			textBuffer = prev.getTextBuffer();

			for (int i = textBuffer.length() - 1; i >= 0 && noReturn && Character.isWhitespace(textBuffer.charAt(i)); --i) {
				if (textBuffer.charAt(i) == '\n') {
					noReturn = false;
				}
			}

			textBuffer = cur.getTextBuffer();
			for (int i = 0; i < textBuffer.length() && noReturn && Character.isWhitespace(textBuffer.charAt(i)); ++i) {
				if (textBuffer.charAt(i) == '\n') {
					noReturn = false;
				}
			}

			return noReturn;
		}

		// For example, average scores 0.9 and 0.3 differ by 0.6, so two segments of 5 or more
		// characters each stay apart.
		if (prevNumOfNonWhitespaceChars > 4 && curNumOfNonWhitespaceChars > 4
			&& Math.abs(prev.getAverageScore() - cur.getAverageScore()) > 0.5) {
			return false;
		}

		// a whitespace-only segment does not merge with one that has text
		if ((prevNumOfNonWhitespaceChars == 0 && curNumOfNonWhitespaceChars > 0)
			|| (prevNumOfNonWhitespaceChars > 0 && curNumOfNonWhitespaceChars == 0)) {
			return false;
		}

		if (prevGuessType == curGuessType) {
			return true;
		}

		// Two segments of 10 or more characters with different guess types never merge.
		if (prevNumOfNonWhitespaceChars >= 10 && curNumOfNonWhitespaceChars >= 10) {
			return false;
		}

		// is the combined segment links-heavy
		int totalLinkNum = prev.getLinks().size() + cur.getLinks().size();
		int totalNumOfAnchorChars = prev.getNumOfAnchorChars() + cur.getNumOfAnchorChars();
		int totalNumOfNonWhitespaceChars = prevNumOfNonWhitespaceChars + curNumOfNonWhitespaceChars;
		int type;

		if (totalNumOfAnchorChars + totalLinkNum * 2 > totalNumOfNonWhitespaceChars * 0.8) {
			type = TextSegment.LINK_SEGMENT;
		}
		else {
			type = TextSegment.TEXT_SEGMENT;
		}

		// merge based on the type of the longer one
		if (prevNumOfNonWhitespaceChars > curNumOfNonWhitespaceChars) {
			return prevGuessType == type;
		}

		return curGuessType == type;
	}


	/**
	 * Needs strictly more than half, using integer division. With 3 links, 3/2 = 1, so at least 2
	 * must match, and no links gives false. A link whose domain lookup throws counts as outside
	 * the domain.
	 */
	private boolean isLinksMainlyInSelfDomain (TextSegment segment) {
		List<ParsedLink> links = segment.getLinks();
		int inDomainLinkNum = 0;

		for (ParsedLink link : links) {
			try {
				if (domain.equals(link.getDomain())) {
					++inDomainLinkNum;
				}
			}
			catch (Exception e) { }
		}

		return inDomainLinkNum > (links.size() / 2);
	}
}
