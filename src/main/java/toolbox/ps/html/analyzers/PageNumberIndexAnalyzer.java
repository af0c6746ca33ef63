/*
 * Looks for a pagination bar near the end of a page's main text and records the URLs of the
 * following pages on the parse info. analyze scans short segments from after the last subject
 * segment to 15 past the last main-text segment, reading each link's anchor as a page number or as
 * a first/previous/next/last label. Numbered links are narrowed to a run counting up from the
 * current page. When no numbered link survives, the previous and next links are checked against
 * this page's URL with isPageIndex, which reads page numbers from the span where two URLs differ
 * and stores them on both infos. The first segment that yields pages ends the scan.
 */
package toolbox.ps.html.analyzers;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.PageNumberInfo;
import toolbox.ps.html.commons.ParsedLink;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;
import toolbox.ps.utils.ParseUtil;

public class PageNumberIndexAnalyzer implements IAnalyzer
{

    /**
     * True only for the ASCII digits '0' to '9'; other Unicode digits, such as full-width ones, do
     * not count.
     */
    private static boolean isdigit(char ch)
    {
        if (ch <= '9' && ch >= '0')
            return true;
        return false;
    }

    /**
     * Labels for first or previous page links. Each pattern must match the whole anchor text, so
     * an anchor of "<" matches but "< back" does not; case is ignored for the English words.
     */
    private static final Pattern prevPatterns[] = { Pattern.compile("首页", Pattern.CASE_INSENSITIVE),
            Pattern.compile("第一页", Pattern.CASE_INSENSITIVE), Pattern.compile("上一页", Pattern.CASE_INSENSITIVE),
            Pattern.compile("First", Pattern.CASE_INSENSITIVE), Pattern.compile("Prev", Pattern.CASE_INSENSITIVE),
            Pattern.compile("<<", Pattern.CASE_INSENSITIVE), Pattern.compile("<", Pattern.CASE_INSENSITIVE) };

    /**
     * Labels for last or next page links, matched against the whole anchor in the same way as
     * prevPatterns.
     */
    private static final Pattern nextPatterns[] = { Pattern.compile("尾页", Pattern.CASE_INSENSITIVE),
            Pattern.compile("末页", Pattern.CASE_INSENSITIVE), Pattern.compile("下一页", Pattern.CASE_INSENSITIVE),
            Pattern.compile("Last", Pattern.CASE_INSENSITIVE), Pattern.compile("Next", Pattern.CASE_INSENSITIVE),
            Pattern.compile(">>", Pattern.CASE_INSENSITIVE), Pattern.compile(">", Pattern.CASE_INSENSITIVE) };

    @Override
    public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references)
    {
        List<TextSegment> segments = parseInfo.getTextSegments();
        // Later matches overwrite earlier ones, so startIndex ends one past the last SUBJECT
        // segment and endMainTextIndex at the last MAIN_TEXT segment; with no subject the scan
        // starts at segment 0.
        int startIndex = 0;
        int endMainTextIndex = -1;
        for (int i = 0; i < segments.size(); i++)
        {
            TextSegment segment = segments.get(i);
            if (segment.getSegmentType() == SegmentType.SUBJECT)
            {
                startIndex = i + 1;
            }
            if (segment.getSegmentType() == SegmentType.MAIN_TEXT)
            {
                endMainTextIndex = i;
            }
        }
        // Without main text there is no end point for the search window, so nothing is recorded.
        if (endMainTextIndex == -1)
            return;
        // The window runs to 15 segments past the last main-text segment, bounded by the list
        // size.
        for (int index = startIndex; index < segments.size() && index <= endMainTextIndex + 15; index++)
        {
            TextSegment segment = segments.get(index);
            // only check short segments or the last main text segment
            if (segment.getNumOfNonWhitespaceChars() <= 100 || index == endMainTextIndex)
            {
                // store page numbers
                String thisUrl = StringUtils.trimToEmpty(parseInfo.getUrl().toExternalForm());
                // Stands for the current page; its number starts at -1 and is filled in only when
                // isPageIndex matches it against a previous or next link.
                PageNumberInfo thisPageNumberInfo = new PageNumberInfo(thisUrl, -1);
                
                List<PageNumberInfo> nextPageInfos = new LinkedList<PageNumberInfo>();
                // store the previous and next page urls
                PageNumberInfo prePageNumberInfo = null;
                PageNumberInfo nextPageNumberInfo = null;                                
                
                List<ParsedLink> links = segment.getLinks();
                // Bit 1 is set when some anchor is a first/previous label and bit 2 when some
                // anchor is a last/next label; when several links match, the last one in the
                // segment is kept.
                int mask = 0;
                for (ParsedLink link : links)
                {
                    String num = "";
                    String anchor = link.getAnchor();
                    for (Pattern p : prevPatterns)
                    {
                        if (p.matcher(anchor).matches())
                        {                                               
                            mask |= 1;
                            prePageNumberInfo = new PageNumberInfo(link.getHref(), -1);
                        }
                    }
                    for (Pattern p : nextPatterns)
                    {
                        if (p.matcher(anchor).matches())
                        {
                            mask |= 2;
                            nextPageNumberInfo = new PageNumberInfo(link.getHref(), -1);
                        }
                    }
                    // Collects every ASCII digit in the anchor, joined even across gaps: "第3页"
                    // gives "3", and "1 of 2" gives "12".
                    for (int i = 0; i < anchor.length(); i++)
                    {
                        if (isdigit(anchor.charAt(i)))
                            num += anchor.charAt(i);
                    }                    
                    // An anchor counts as a page number only when its digits form one unbroken
                    // run, which indexOf confirms ("12" is not found in "1 of 2"), and it contains
                    // none of the listed two-letter markers.
                    if (num.length() != 0 && anchor.indexOf(num) >= 0 && anchor.indexOf(num) >= 0
                            && (anchor.indexOf("PS") < 0 && anchor.indexOf("mp") < 0 && anchor.indexOf("MP") < 0
                                    && anchor.indexOf("Mp") < 0 && anchor.indexOf("ps") < 0))
                    {
                        int intNum = 0;
                        // Builds the value digit by digit with no range check, so a run longer
                        // than an int can hold wraps around.
                        for (int i = 0; i < num.length(); i++)
                            intNum = intNum * 10 + num.charAt(i) - '0';
                        // A link whose href cannot be made absolute is dropped without notice.
                        try
                        {
                            nextPageInfos.add(new PageNumberInfo(StringUtils.trimToEmpty(ParseUtil.makeAbsolute(thisUrl, link.getHref())), intNum));
                        }
                        catch (Exception e)
                        {                                                    
                        }                        
                    }                    
                }

                if (nextPageInfos.size() > 0)
                {
                    // A negative page number on the parse info is treated as 0, so on such a page
                    // the run must start at 1.
                    int thispage = parseInfo.getPageNum() < 0 ? 0 : parseInfo.getPageNum();
                    if (nextPageInfos.size() == 1)
                    {
                        // A single numbered link is kept only when it is page 2 and this page is
                        // page 1.
                        if (nextPageInfos.get(0).getPageNum() != 2 || thispage != 1)                        
                            nextPageInfos.remove(0);                        
                    }
                    else if (nextPageInfos.size() < 100)
                    {
                        // Finds the first candidate numbered one above this page, then extends
                        // over candidates that keep rising by exactly 1. Example: with this page 1
                        // and numbers [1, 2, 3, 4, 6], start is 1 and end is 3, so pages 2, 3 and
                        // 4 are kept.
                        int start = -1;
                        int end = -1;
                        for (int i = 0; i < nextPageInfos.size(); i++)
                        {
                            if (nextPageInfos.get(i).getPageNum() - thispage == 1)
                            {
                                start = i;
                                break;
                            }
                        }
                        // No candidate follows this page directly, so analysis ends here without
                        // recording anything and later segments are not tried.
                        if (start == -1)
                            return;

                        end = start;
                        for (int i = start + 1; i < nextPageInfos.size(); i++)
                        {
                            if (nextPageInfos.get(i).getPageNum() - nextPageInfos.get(i - 1).getPageNum() != 1)
                                break;
                            end = i;
                        }

                        // subList excludes its upper bound, so end is moved one past the last kept
                        // candidate.
                        end++;
                        nextPageInfos = nextPageInfos.subList(start, end);
                    }
                    else
                    {                                            
                        for (int i = 0; i < nextPageInfos.size(); i++)
                        {
                            // With 100 or more links, each one must differ from this URL by a
                            // short numeric part and be numbered below 1000; a digit run too long
                            // for int is no page number.
                            try
                            {
                                if (!isPageIndex(nextPageInfos.get(i), thisPageNumberInfo, -1) || nextPageInfos.get(i).getPageNum() >= 1000)
                                    nextPageInfos.remove(i--);
                            }
                            catch (NumberFormatException e)
                            {
                                nextPageInfos.remove(i--);
                            }
                        }
                    }
                }
                if (nextPageInfos.size() == 0 && mask > 0)                // no digits, but have 首页 or 上一页 or 下一页
                {
                    // A failed isPageIndex check moves on to the next segment. An exception from
                    // makeAbsolute or isPageIndex leaves that side's number at 0, so that side is
                    // not added.
                    int prePage = 0 , thisPage = 0 ,nextPage = 0;
                    if(prePageNumberInfo != null)
                    {
                        try
                        {                           
                            // isPageIndex with distance 1 writes page numbers onto the previous
                            // link and onto this page when it accepts them as neighbouring pages.
                            prePageNumberInfo.setUrl(StringUtils.trimToEmpty(ParseUtil.makeAbsolute(thisUrl, prePageNumberInfo.getUrl())));
                            if(!isPageIndex(prePageNumberInfo, thisPageNumberInfo, 1))
                                continue;
                            prePage = prePageNumberInfo.getPageNum();
                            thisPage = thisPageNumberInfo.getPageNum();
                        }catch(Exception e){}
                    }
                    if(nextPageNumberInfo != null)
                    {
                        try
                        {                
                            nextPageNumberInfo.setUrl(StringUtils.trimToEmpty(ParseUtil.makeAbsolute(thisUrl, nextPageNumberInfo.getUrl())));                            
                            // This call stores a number on thisPageNumberInfo again; if the
                            // previous-link check already gave this page a different number, the
                            // two labels disagree and the segment is skipped.
                            if(!isPageIndex(thisPageNumberInfo,nextPageNumberInfo , 1) || (thisPage > 0 && thisPageNumberInfo.getPageNum() != thisPage))
                                continue;
                            nextPage = nextPageNumberInfo.getPageNum();
                        }catch(Exception e){}
                    }
                    if(prePage > 0)
                        nextPageInfos.add(prePageNumberInfo);
                    if(nextPage > 0)
                        nextPageInfos.add(nextPageNumberInfo);
                }
                
                // The first segment that produces any pages sets the flag and the list on
                // parseInfo and ends the scan.
                if (nextPageInfos.size() != 0)
                {
                    parseInfo.setExistPageNumberIndex();
                    parseInfo.setNextPageInfo(nextPageInfos);
                    return;
                }
            }
        }

    }

    /**
     * Reads a number from each URL in the span between their common prefix and common suffix,
     * where only ASCII digits and the separators _ / . may appear; an empty span reads as 0. With
     * distance 1, next must be one above pre, or pre has no number and next is 1 or 2, and in that
     * case they become 1 and 2. Other positive distances need that exact difference. Numbers are
     * written back only on success.
     */
    public static boolean isPageIndex(PageNumberInfo preInfo, PageNumberInfo nextInfo, int distance)
    {
        int preNum = 0, nextNum = 0;
        
        String pre = preInfo.getUrl();
        String next = nextInfo.getUrl();
        int len = Math.min(pre.length(), next.length());        
        
        // forwardIndex is the last index of the common prefix; URLs that differ at their first
        // character are rejected.
        int forwardIndex = -1;
        for (int i = 0; i < len; i++)
        {
            if (pre.charAt(i) == next.charAt(i))
                forwardIndex = i;
            else
                break;
        }
        if (forwardIndex < 0)
            return false;
        
        // reverseIndex counts the characters shared at the end of both URLs, up to the shorter
        // length.
        int reverseIndex = 0;        
        for (int i = 0; i < len; i++)
        {
            if (pre.charAt(pre.length() - 1 - i) == next.charAt(next.length() - 1 - i))
                reverseIndex = i + 1;
            else
                break;
        }
        
        StringBuilder pageNumBuilder = new StringBuilder(3);
        for (int i = forwardIndex + 1; i < pre.length() - reverseIndex; i++)
        {
            char c = pre.charAt(i);
            if (isdigit(c))
                pageNumBuilder.append(c);
            else if (pageIndexSeparator(c))
                continue;
            else
                return false;
        }
        // Integer.parseInt throws NumberFormatException when the digits exceed int range; analyze
        // catches it around each call.
        preNum = Integer.parseInt(pageNumBuilder.length() == 0 ? "0" : pageNumBuilder.toString());
        pageNumBuilder.setLength(0);
        
        for (int i = forwardIndex + 1; i < next.length() - reverseIndex; i++)
        {
            char c = next.charAt(i);
            if (isdigit(c))
                pageNumBuilder.append(c);
            else if (pageIndexSeparator(c))
                continue;
            else
                return false;
        }        
        nextNum = Integer.parseInt(pageNumBuilder.length() == 0 ? "0" : pageNumBuilder.toString());                
                
        boolean result = false;
        int sub = nextNum - preNum;
        // With distance 0 or less the check passes when at most 3 characters of the shorter URL
        // lie between prefix and suffix, and no page numbers are written back.
        if (distance <= 0 && len - 1 - forwardIndex - reverseIndex <= 3)
            return true;
        if (distance == 1)
        {
            result = sub <= 2 && sub > 0;
            if (result)
            {
                // A previous URL with no number is taken as page 1, so a next number of 1 or 2
                // both become page 2.
                if (preNum == 0)
                {
                    preNum = 1;
                    nextNum = 2;
                }
                else if (sub != 1)
                    result = false;
            }
        }
        else
            result = (nextNum - preNum == distance);

        if (result)
        {
            preInfo.setPageNum(preNum);
            nextInfo.setPageNum(nextNum);
        }
        return result;
    }

    /**
     * These characters may sit inside the differing span without failing the match, as when "_2"
     * is compared with an empty span.
     */
    public static boolean pageIndexSeparator(char c)
    {
        if (c == '_' || c == '/' || c == '.')
            return true;
        else
            return false;
    }

    /**
     * In the first comparison the span is empty in pre and "_2" in next, so 0 and 2 are renumbered
     * to pages 1 and 2. In the second the spans are "2" and "3", giving pages 2 and 3. Both calls
     * print true.
     */
    public static void main(String[] args)
    {
        String preUrl = "http://news.163.com/12/0326/09/7TGT3KKP0001124J.html";
        String nextUrl = "http://news.163.com/12/0326/09/7TGT3KKP0001124J_2.html";
        String reUrl = "http://news.163.com/12/0326/09/7TGT3KKP0001124J_3.html";
        PageNumberInfo pre = new PageNumberInfo(preUrl, -1);
        PageNumberInfo next = new PageNumberInfo(nextUrl, -1);
        PageNumberInfo re = new PageNumberInfo(reUrl, -1);
        System.out.println(isPageIndex(pre, next, 1) + "\tprePage= " + pre.getPageNum() + "\tnextPage= " + next.getPageNum());                        
        System.out.println(isPageIndex(next, re, 1) + "\tprePage= " + next.getPageNum() + "\tnextPage= " + re.getPageNum());
    }

}
