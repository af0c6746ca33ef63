package toolbox.ps.html.analyzers;

import java.util.List;
import java.util.Map;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;

/**
 * This Analyzer will find <b>LINK_TEXT</b> form <b>TextSegment</b>
 * The <b>segmentType</b> of parseInfo will be set in this <b>analyze</b>
 * Be careful about reloading this method
 */
public class LinkTextAnalyzer implements IAnalyzer {
	
	/* (non-Javadoc)
	 * @see toolbox.ps.html.analyzers.IAnalyzer#analyze(toolbox.ps.html.commons.HtmlParseInfo, java.util.Map)
	 * 
	 * marks normal text segments that are guessed to be link text as LINK_TEXT.
	 */
	@Override
	public void analyze(HtmlParseInfo parseInfo, Map<String,Object> references)
	{
		List<TextSegment> segments = parseInfo.getTextSegments();
		for (TextSegment segment : segments)
		{
			// guess type 1 is link text
			if (segment.getSegmentType() == SegmentType.NORMAL_TEXT && segment.getGuessType() == TextSegment.LINK_SEGMENT)
			{
				segment.setSegmentType(SegmentType.LINK_TEXT);
			}
		}
	}
}
