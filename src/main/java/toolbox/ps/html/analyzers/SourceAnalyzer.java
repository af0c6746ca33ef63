/*
 * Finds a page's source or author text and its publication time by scanning the text segments
 * between the subject segment and the first main-text segment. analyze first calls beforeAnalyze
 * to locate those two segments, then runs a SourceParser and a PubTimeParser over that range. Each
 * parser tries its compiled keyword and class/id patterns in sorted order and, after the first
 * pattern that matches, reads the text that follows with a SourceFinder or PubTimeFinder. The
 * first non-null hit is stored on the HtmlParseInfo, and its segment is flagged as a source
 * segment.
 */
package toolbox.ps.html.analyzers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;
import toolbox.ps.utils.CommonUtil;
import toolbox.ps.utils.DateParser;
import toolbox.ps.utils.PatternItem;
import toolbox.ps.utils.PatternItem.RegexItem;
import toolbox.ps.utils.PunctuationUtil;

public class SourceAnalyzer implements IAnalyzer
{
	/**
	 * Per-call state written by beforeAnalyze and read when each Parser is built; an index of -1
	 * means that segment type was not found.
	 */
	private TextSegment subjectSegment = null;
	private int subjectIndex = -1;
	private TextSegment firstMainSegment = null;
	private int firstMainIndex = -1;
	private HtmlParseInfo parseInfo;
	
	/**
	 * Label patterns that introduce a source or author. The bracket groups are character classes,
	 * so [:|：] accepts ':', '|' or '：'.
	 */
	private static final RegexItem SOURCE_KEYWORD_REGEX[] = new RegexItem[] {
			new RegexItem("来\\s*源\\s*于?\\s*[:|：]?", 100.0),
			new RegexItem("作\\s*者\\s*[:|：]?", 90.0),
			new RegexItem("来\\s*自\\s*于?\\s*[:|：]?", 90.0),
			new RegexItem("出\\s*处\\s*于?\\s*[:|：]?", 80.0),
			new RegexItem("记\\s*者\\s*[:|：]?", 80.0),
			new RegexItem("小\\s*编\\s*[:|：]?", 80.0),
			new RegexItem("发\\s*表\\s*[于|者|在]?\\s*[:|：]?", 70.0),
			new RegexItem("发\\s*布\\s*[于|者|在]?\\s*[:|：]?", 70.0),
			new RegexItem("原\\s*创\\s*[:|：]?", 60.0),
			new RegexItem("首\\s*发\\s*于?\\s*[:|：]?", 60.0),
			new RegexItem("编\\s*辑\\s*[:|：]?", 40.0),
			new RegexItem("\\s+by\\s+[:|：]?", 40.0),
			new RegexItem("整\\s*理\\s*自\\s*[:|：]?", 40.0)
	};
	
	/**
	 * Class or id names that mark a source element; the static block wraps each one into a whole
	 * opening-tag pattern.
	 */
	private static final RegexItem SOURCE_ATTRIBUTE_REGEX[] = new RegexItem[] {
			new RegexItem("source", 100.0), // "来源" 
			new RegexItem("where", 100.0), 
			new RegexItem("laiyuan", 100.0), 
			new RegexItem("from", 95.0),   // "来源"
			new RegexItem("come", 95.0),   
			new RegexItem("content-source", 90.0),	
			new RegexItem("author", 85.0), // "作者" 
			new RegexItem("zuozhe", 85.0), 
			new RegexItem("story_author", 80.0),
			new RegexItem("copyfrom", 80.0),
			new RegexItem("[\\w_-]+origin", 70.0),
			
			new RegexItem("name", 45.0),
			new RegexItem("ArticleExplain", 40.0), 
			new RegexItem("byline", 40.0),
			new RegexItem("sc", 40.0),
			new RegexItem("info", 10.0),
			new RegexItem("NewsInfo", 10.0),
	};
	
	/**
	 * Labels placed before a publication time; each bracketed group is a character class that
	 * matches a single character.
	 */
	private static final RegexItem PUBTIME_KEYWORD_REGEX[] = new RegexItem[] {
			new RegexItem("[更新|发布|发表|出版]?[日期|时间]?\\s*[:|：]?", 100.0),
	        new RegexItem("[发布|发表]于\\s*[:|：]?", 90.0)
	};
	
	/**
	 * Class or id names that mark a publication-time element, wrapped into tag patterns in the
	 * same way as the source names.
	 */
	private static final RegexItem PUBTIME_ATTRIBUTE_REGEX[] = new RegexItem[] {
			new RegexItem("(pub|post|current|article|entry|art|send|get|In|s)?[-_]?(Time|date)", 95.0),
			new RegexItem(".*?publishtime", 85.0),
			new RegexItem("allpublic", 80.0),
			new RegexItem("timestampHeader", 70.0),
			new RegexItem("dateline", 70.0),
			new RegexItem("date", 60.0),
			new RegexItem("postmeta", 60.0),
	};
	
	/**
	 * Date shapes looked for in the text after a time label, e.g. "2013年5月6日 12:30", "2013.05.06"
	 * or "05-06".
	 */
	private static final RegexItem PUBTIME_FORMAT_REGEX[] = new RegexItem[] {
		 new RegexItem("(20\\d{2}[-\\./年])?\\d{1,2}[-\\./月]\\d{1,2}[日]?" +
		 		"([\\s，,]*\\d{1,2}:\\d{1,2}\\s*[am|pm]?)?", 100.0),
		 new RegexItem("\\w{1,4}\\s+\\d+[,-/]?\\s*20\\d{2}", 95.0),
		 new RegexItem("\\d+\\s*\\w{1,4}\\s*20\\d+", 95.0),
		 new RegexItem("\\w{1,3}\\s+\\w{1,3}\\s+\\d{1,2}\\s+\\d{1,2}:\\d{1,2}:\\d{1,2}\\s+\\d{1,4}", 95.0)
	};

	
	/**
	 * Keyword and attribute patterns for the source search, combined into one list and sorted in
	 * the static block.
	 */
	private static List<PatternItem> SOURCE_PATTERN_ITEMS = 
			new ArrayList<PatternItem>(SOURCE_ATTRIBUTE_REGEX.length + SOURCE_KEYWORD_REGEX.length);
	
	private static List<PatternItem> PUBTIME_PATTERN_ITEMS;
	
	private static List<PatternItem> PUBTIME_FORMAT_PATTERN_ITEMS;
	
	
	static{
		for(int i = 0; i < SOURCE_KEYWORD_REGEX.length; i++){
			String regex = SOURCE_KEYWORD_REGEX[i].regex;
			Pattern p = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			SOURCE_PATTERN_ITEMS.add(new PatternItem(SOURCE_KEYWORD_REGEX[i], p));
		}
		
		for(int i = 0; i < SOURCE_ATTRIBUTE_REGEX.length; i++){
			String regex = SOURCE_ATTRIBUTE_REGEX[i].regex;
			// Matches an opening tag whose class or id value is the name, optionally with one
			// other word before and after it; "<div class=\"info source\">" matches "source" with
			// "info " in the first optional group.
			Pattern p = Pattern.compile("<\\w+[^>]*\\s+(class|id)\\s*=\\s*['\"](\\w+\\s+)?" 
							+ "(" + regex + ")(\\s+\\w+)?['\"][^>]*>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			SOURCE_PATTERN_ITEMS.add(new PatternItem(SOURCE_ATTRIBUTE_REGEX[i], p));
		}
		// Sorting uses PatternItem's natural order, and that order decides which pattern
		// Parser.parse tries first.
		Collections.sort(SOURCE_PATTERN_ITEMS);
		
		PUBTIME_PATTERN_ITEMS = new ArrayList<PatternItem>(PUBTIME_ATTRIBUTE_REGEX.length + PUBTIME_KEYWORD_REGEX.length);
		for(int i = 0; i < PUBTIME_KEYWORD_REGEX.length; i++){
			String regex = PUBTIME_KEYWORD_REGEX[i].regex;
			Pattern p = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			PUBTIME_PATTERN_ITEMS.add(new PatternItem(PUBTIME_KEYWORD_REGEX[i], p));
		}
		
		for(int i = 0; i < PUBTIME_ATTRIBUTE_REGEX.length; i++){
			String regex = PUBTIME_ATTRIBUTE_REGEX[i].regex;
			Pattern p = Pattern.compile("<\\w+[^>]*\\s+(class|id)\\s*=\\s*['\"](\\w+\\s+)?" 
							+ "(" + regex + ")(\\s+\\w+)?['\"][^>]*>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			PUBTIME_PATTERN_ITEMS.add(new PatternItem(PUBTIME_ATTRIBUTE_REGEX[i], p));
		}
		Collections.sort(PUBTIME_PATTERN_ITEMS);
		
		
		PUBTIME_FORMAT_PATTERN_ITEMS = new ArrayList<PatternItem>(PUBTIME_FORMAT_REGEX.length);
		for(int i = 0; i < PUBTIME_FORMAT_REGEX.length; i++){
			String regex = PUBTIME_FORMAT_REGEX[i].regex;
			Pattern p = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			PUBTIME_FORMAT_PATTERN_ITEMS.add(new PatternItem(PUBTIME_FORMAT_REGEX[i], p));
		}
		Collections.sort(PUBTIME_FORMAT_PATTERN_ITEMS);
	}

	/**
	 * Pairs the score of the pattern that matched with the value found: a String for the source, a
	 * Date for the publication time.
	 */
	public static class FindResult
	{
		private double score;
		private Object result;
		
		public FindResult(double score, Object result)
		{
			super();
			this.score = score;
			this.result = result;
		}

		public double getScore()
		{
			return score;
		}

		public Object getResult()
		{
			return result;
		}
	}
	
	/*
	 * 如果标题不为空，从标题之后找，直到第一个正文块
	 */
	public void beforeAnalyze(){
		//作者等信息一般在正文之前
		List<TextSegment> segments = parseInfo.getTextSegments();
		// Reset first so that values from an earlier page never leak into this one.
		this.subjectSegment = null;
		this.subjectIndex = -1;
		this.firstMainSegment = null;
		this.firstMainIndex = -1;
		if(segments != null)
		{
			// Scanning stops at the first MAIN_TEXT segment, so the subject kept is the last
			// SUBJECT segment before it.
			for(int i = 0; i < segments.size(); i++)
			{
				TextSegment segment = segments.get(i);
				if(segment.getSegmentType() == SegmentType.SUBJECT)
				{
					this.subjectSegment = segment; 
					this.subjectIndex = i;
				}
				if(segment.getSegmentType() == SegmentType.MAIN_TEXT)
				{
					this.firstMainSegment = segment;
					this.firstMainIndex = i;
					break;
				}
			}
		}
	}
	
	@Override
	public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references)
	{
		this.parseInfo = parseInfo;
		
		// Must run before the parsers are constructed, because Parser copies subjectIndex and
		// firstMainIndex in its field initializers.
		beforeAnalyze();

		// A null result leaves the existing source on parseInfo unchanged; the same holds for the
		// publication time below.
		FindResult result = new SourceParser(SOURCE_PATTERN_ITEMS).parse();
		if(result != null)
		{
			parseInfo.setSource(result.getResult().toString());
		}
		
		result = new PubTimeParser(PUBTIME_PATTERN_ITEMS).parse();
		if(result != null)
		{
			parseInfo.setPubTime( (Date)result.getResult() );
		}
	}
	
	private class PubTimeParser extends Parser
	{
		public PubTimeParser(List<PatternItem> patternItems) {
			super(patternItems);
		}

		@Override
		protected Object find(String html){
			Date pubTime = null;
			
			// Format patterns are tried in sorted order, and the first one that yields a parsed
			// Date wins.
			for(PatternItem p : PUBTIME_FORMAT_PATTERN_ITEMS)
			{
				pubTime = new PubTimeFinder(html, p.pattern).getPubTime();
				if(pubTime != null)
					break;
			}
			
			return pubTime;
		}
	}
	
	private class SourceParser extends Parser
	{
		public SourceParser(List<PatternItem> patternItems) {
			super(patternItems);
		}
		@Override
		protected Object find(String html){
			// The text after the matched label or tag is reduced to its first plausible short text
			// run.
			return new SourceFinder(html).getSource();
		}
	}
	
	private abstract class Parser
	{
		/**
		 * Evaluated when the parser is constructed, so these values capture the state that
		 * beforeAnalyze left behind.
		 */
		protected int start = subjectIndex + 1;
		protected int end = firstMainIndex;
		private List<PatternItem> patternItems = null;
		
		public Parser(List<PatternItem> patternItems)
		{
			this.patternItems = patternItems;
		}
		
		protected void preProccess()
		{
			// Without both segments the range is left raw: with no main text, end is -1 and parse
			// scans nothing; with no subject, start is 0 and every segment up to the first main
			// text is scanned.
			if(subjectSegment == null || firstMainSegment == null)
			{
				return;
			}
			
			if(start == 0){
				start = end - 1;
			}
			
			// Clamps the bounds so that get(i) never receives a negative index.
			start = Math.max(0, start);
			end = Math.max(0, end);
		}
		
		public FindResult parse()
		{
			preProccess();
			
			for(PatternItem p : patternItems)
			{
				// The range includes both ends. For a subject at 2 and main text at 5, segments 3,
				// 4 and 5 are scanned, so the first main-text segment is searched too.
				for(int i = start; i <= end; i++)
				{
					TextSegment segment = parseInfo.getTextSegments().get(i);
					String html = segment.getHtmlSegment();
					Object result = parse(html, p.getPattern());
					if(result != null)
					{
						// Every pattern is tried on each segment before the next pattern is tried,
						// so a stronger pattern in a later segment beats a weaker one in an
						// earlier segment.
						segment.setSourceSegment(true);
						return new FindResult(p.getRegexItem().getScore(), result);
					}
				}
			}
			
			return null;
		}
		
		protected Object parse(String html, Pattern pattern)
		{
			if(StringUtils.isBlank(html))
			{
				return null;
			}
			html = CommonUtil.unescapeHTML(html);
			Matcher m = pattern.matcher(html);
			if(m.find())
			{
				// Only the text after the label or tag is passed on, so the value is read from
				// what follows it.
				html = html.substring(m.end());
				Object result = find(html);
				if(result != null)
				{
					return result;
				}
			}
			
			return null;
		}
		
		protected abstract Object find(String html);
	}
	
	private static class PubTimeFinder
	{
        private String text = null;
		private Pattern pattern;
		
		private Date pubTime = null; 
		
        public PubTimeFinder(String content, Pattern pattern){
            if(content == null || content.length() == 0) {
                return;
            }
            this.pattern = pattern;
            
            // The character class also removes '|'. Tags are then stripped, so only visible text
            // remains.
            content = content.replaceAll("[\\n|\\r|\\t]", "");
    		Pattern p = Pattern.compile("<[^<>]+>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    		Matcher m = p.matcher(content);
    		content = m.replaceAll("");
    		text = content;
    		 
    		// Only the first 40 characters after the label are searched, which keeps dates far
    		// from the label from being used.
    		int len = text.length() > 40 ? 40 : text.length();
    		text = text.substring(0, len);
        }
        
        /**
         * Normalizes a match for DateParser, e.g. "2013.05.06，12:30" becomes "2013-05-06 12:30".
         */
        public static String update(String timeStr){
        	timeStr = timeStr.replaceAll("\\.", "-");
        	timeStr = timeStr.replaceAll("[,，]", " ");
        	timeStr = timeStr.replaceAll(" {2,}", " ");
        	return timeStr;
        }
        
        public Date getPubTime(){
        	if(pubTime != null)
        	{
        		return pubTime;
        	}
        	
    		// Empty input leaves both text and pattern null; returning here keeps the matcher from
    		// being built on a null pattern.
    		if(text == null){
    			return null;
    		}
    		
    		Matcher m = pattern.matcher(text);
    		if(m.find()){
    			String timeStr = m.group().trim();
    			timeStr = update(timeStr);
    			pubTime = DateParser.parseDate(timeStr);
    		}
    		return pubTime;
        }
    }
	
	//去除标点、标签
    private static class SourceFinder{
        private StringBuilder builder;
        private int index = 0;
        private String source = null;
        private static final int SOURCE_MAX_LEN = 12;
        
        public SourceFinder(String text){
            if(text == null || text.length() == 0){
                index = -1;
                return;
            }
            // As in PubTimeFinder, '|' is removed along with the newlines and tabs.
            text = text.replaceAll("[\\n|\\r|\\t]", "");
            builder = new StringBuilder(text.length());
            builder.append(text);
        }
        
        public String getSource(){
            if(StringUtils.isBlank(source)){
                if(index == -1)
                	return null;
                
                StringBuilder sb = new StringBuilder(30);
                
                // Greater than zero while inside a tag; characters of tag names and attributes are
                // then skipped.
                int tagDepth = 0;
                
                while(more()){
                    char ch = next();
                    switch(ch){

                    case '<':
                        // A '<' that is not followed by a letter, '/' or a space cannot open a
                        // tag, so it is kept as text; at the end of input, seeNext returns 0.
                        if(!Character.isLetter(seeNext()) && seeNext() != '/' && seeNext() != ' ') {
                            sb.append(ch);
                            break;
                        }
                        
                        tagDepth++;
                        String candidate = sb.toString();
                        double count = calacWord(candidate);
                        // Each tag boundary ends a candidate run. "新华网" scores 3 and is accepted.
                        // A lone ":" scores 1 but is not a letter, so it is dropped and collection
                        // starts again.
                        if( (count > 1 && count <= SOURCE_MAX_LEN) || 
                        	(count == 1 && Character.isLetter(candidate.charAt(0)) ) 
                          )
                        {
                            source = candidate;
                            fixSource();
                            return source;
                        }
                        
                        sb.setLength(0);
            			break;

            		case '>':
            			// Inside a tag '>' ends it. Outside, it is dropped only when followed by a
            			// letter or space; otherwise it is kept as text.
            			if(tagDepth == 0 && !Character.isLetter(seeNext()) && seeNext() != ' ')
            			{
            				sb.append(ch);
            				break;
            			}
            			
            			if(tagDepth > 0)
            				tagDepth--;
            			
            			break;
            			
                    default:
                        //过滤标签属性
                        if(tagDepth == 0)
                            sb.append(ch);
                        break;
                    }                    
                }
                
                // Text after the last tag gets the same test, so input with no tags at all can
                // still produce a source.
                String candidate = sb.toString();
                double count = calacWord(candidate);
                if( (count > 1 && count <= SOURCE_MAX_LEN) || 
                		(count == 1 && Character.isLetter(candidate.charAt(0)) 
                			) 
                  )
                {
                	source = candidate;
                    fixSource();
                    return source;
                }
            }
            return source;
        }
        
        private void fixSource(){
    		// Colons become spaces. Punctuation other than '_' is then dropped, and copying stops
    		// at a space that follows a Chinese character, so "：新华网 记者 张三" becomes "新华网".
    		source = source.replaceAll("[:|：]+", " ");
    		StringBuilder sb = new StringBuilder(source.length());
    		char preCh = 0;
    		
    		for(int i = 0; i < source.length(); i++){
    			char ch = source.charAt(i);
    			
    			if(preCh != 0 && isChinese(preCh) && ch == ' '){
    				break;
    			}
    			
    			if(!PunctuationUtil.isPunctuation(ch) || ch == '_'){
    				sb.append(ch);
    				preCh = ch;
    			}
    		}
    		
    		source = sb.toString().trim();
        }
        
        /**
         * Skips spaces by advancing index and returns the first other character, or 0 at the end
         * of input.
         */
        public char nextNotBlankChar(){
        	char ch = 0;
        	while(more() && (ch = builder.charAt(index++)) == ' ');
        	return ch;
        }
        
        /**
         * Returns 0 at the end of input; the switch in getSource treats that value as ordinary
         * text.
         */
        private char next(){
            if(more()){
                return builder.charAt(index++);
            }
            return 0;
        }
        
        private char seeNext(){
        	if(more()){
                return builder.charAt(index);
            }
            return 0;
        }
        
        private boolean more(){
            return index < builder.length();
        }

		
		/**
		 * Scores the length of a candidate: a run of ASCII letters, digits, '.' or '%' longer than
		 * one character counts 2, a single one counts 1, a run of spaces counts 1, and any other
		 * character counts 1. For example, "AP 新华" scores 2+1+1+1 = 5.
		 */
		public static double calacWord(String text){ 
            if(text == null){  
                return 0.0;  
            }  
              
            double count = 0;  
            int index = 0;  
            int offset = index;  
            int endset = offset;  
            
            while( index < text.length() ){  
                offset = index;  
                endset = offset;  
                char ch  = text.charAt(index);  
                if(isLetterOrDigit(ch) || ch == '.' || ch == '%'){  //连续的英文、数字计为一个词语 
                    while ( isLetterOrDigit(ch) || ch == '.' || ch == '%'  )   
                    {  
                        index++;  
                        if(index >= text.length()){  
                            break;  
                        }  
                        ch = text.charAt(index);  
                    }  
                    
                    endset = index;  
                }else if(ch == ' ')  //连续的空格计为一个词语
                {  
                    index++;  
                    endset++;  
                    while(index < text.length() && (ch = text.charAt(index)) == ' '){
                    	index++;   
                    }
                } else //其他字符
                { 
                    index++;  
                    endset++;  
                }  
                // For the space branch, endset - offset is always 1, so a run of spaces of any
                // length adds only 1.
                if(endset - offset > 1){  
                    count += 2;  
                }else{  
                    count++;  
                }  
            }  
            return count;  
        }
		
		public static boolean isLetterOrDigit(char c){  
            return ((c >= 'a') & (c <= 'z')) |   
                   ((c >= 'A') & (c <= 'Z')) |   
                   ((c >= '0') & (c <= '9')) ;  
        }  
		
	    public static boolean isChinese(char ch)
	    {
		   // Covers the CJK Unified Ideographs range 0x4E00–0x9FA5 and the compatibility range
		   // 0xF900–0xFA2D.
		   if((ch >= 0x4e00 && ch <= 0x9fa5) || (ch >= 0xf900  && ch <= 0xfa2d)){
			  return true;
		    }
		    return false;
		 }
		
    }
}
