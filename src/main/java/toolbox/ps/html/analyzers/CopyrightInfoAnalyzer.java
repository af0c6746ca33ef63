package toolbox.ps.html.analyzers;

import java.util.List;
import java.util.Map;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;

/**
 * 把页面末尾的版权信息标记出来
 */
public class CopyrightInfoAnalyzer implements IAnalyzer {
	private static final int MAX_COPYRIGHT_TEXT_LEN = 350;
	
	@Override
	public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references)
	{
		List<TextSegment> segments = parseInfo.getTextSegments();
		int numOfNonWhitespaceChars = 0;
		int firstCopyrightSegment = -1;
		for (int i=segments.size()-1; i>=0; i--)
		{
			// 从后往前找，遇到正文就停止
			TextSegment segment = segments.get(i);
			if (segment.getSegmentType() == SegmentType.MAIN_TEXT)
				break;
			
			// 累计非空白字符数，超过上限就停止
			numOfNonWhitespaceChars += segment.getNumOfNonWhitespaceChars();
			if (numOfNonWhitespaceChars > MAX_COPYRIGHT_TEXT_LEN)
				break;
			
			if (segment.getSegmentType() == SegmentType.NORMAL_TEXT && segment.isCopyright())
			{
				firstCopyrightSegment = i;
			}
		}
		
		if (firstCopyrightSegment >= 0)
		{
			for (int i=firstCopyrightSegment; i<segments.size(); i++)
				segments.get(i).setSegmentType(SegmentType.COPYRIGHT_TEXT);
		}
	}
}
