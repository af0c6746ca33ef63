/*
 * Marks text segments of a parsed page as ADVERTISE_TEXT when they look like blocks of links to
 * other sites. For every segment it builds a pooled AdvInfo with link counts by domain and a flag
 * that says whether the segment text holds one of a fixed set of keyword phrases. advInfos keeps
 * these at the same index as the segments. A first pass marks link segments that have keywords in
 * or shortly before them and enough off-domain links. A second pass, regardless of keywords, marks
 * the one strongly off-domain link segment, but only when there is exactly one.
 */
package toolbox.ps.html.analyzers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import toolbox.misc.net.UrlUtils;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.LinkType;
import toolbox.ps.html.commons.ParsedLink;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;
import toolbox.ps.utils.AbstractNodeInPool;
import toolbox.ps.utils.ObjectAllocator;
import toolbox.text.patternsearch.HitHandler;
import toolbox.text.patternsearch.IPatternSearcher;
import toolbox.text.patternsearch.PatternSearcherFactory;

public class AdvAnalyzer implements IAnalyzer
{
   /**
    * Per-segment link statistics; otherDomainNumber counts the distinct link domains other than
    * the page's own domain and the empty domain.
    */
   private static class AdvInfo extends AbstractNodeInPool
   {
      List<ParsedLink> links;
      Set<String> domainSet = new HashSet<String>();
      boolean hasAdvWords = false;
      int otherDomainNumber = 0;
      int outDomainLinkNum = 0;
      int outDomainIndexLinkNum = 0;
      int hiddenLinkNum = 0;
      
      public void setLinks(List<ParsedLink> links, String domain)
      {
         this.links = links;
         domainSet.clear();
         outDomainLinkNum = outDomainIndexLinkNum = otherDomainNumber = 0;
         for(ParsedLink link : links)
         {
            domainSet.add(link.getDomain());
            if(!link.getDomain().equals(domain) && !link.getDomain().equals(""))
            {
               outDomainLinkNum++;
               if(UrlUtils.isHomePageForHost(link.getHref(), false))
                  outDomainIndexLinkNum++;
            }
            // link type 64 marks a hidden link
            if(link.getLinkType() == LinkType.HIDDEN_LINK)
               hiddenLinkNum++;
         }
         // Example: link domains {own, b.com, c.com, ""} give a set of size 4; removing the page's
         // own and the empty domain leaves otherDomainNumber at 2.
         otherDomainNumber = domainSet.size();
         if(domainSet.contains(domain))
            otherDomainNumber--;
         if(domainSet.contains(""))
            otherDomainNumber--;
      }
      
      public double getLinkPropNotInDomain()
      {
         // The guard makes a segment with no links yield 0 instead of NaN.
         return  links.size() == 0 ? 0 : (double)outDomainLinkNum / links.size();
      }
      
      public double getIndexLinkPropNotInDomain()
      {
         return  links.size() == 0 ? 0 : (double)outDomainIndexLinkNum / links.size();
      }
      
      
      @Override
      public void clear()
      {
         links = null;
         domainSet.clear();
         hasAdvWords = false;
         outDomainLinkNum = outDomainIndexLinkNum = otherDomainNumber = 0;
         hiddenLinkNum = 0;
      }
      
   }
   
   private HtmlParseInfo parseInfo;
   private List<AdvInfo> advInfos = new ArrayList<AdvInfo>();
   private int totalLinkNum = 0;
   private IPatternSearcher searcher = 
      PatternSearcherFactory.createPatternSearcher("wu-manber");
   private HitHandler handler = new HitHandler();
   
   /**
    * analyze calls freeAll before refilling advInfos, so AdvInfo objects from an earlier call may
    * be handed out again and must not be kept.
    */
   private ObjectAllocator<AdvInfo> advInfoAllocator = new ObjectAllocator<AdvInfo>(500)
   {
      @Override
      protected AdvInfo newInstance()
      {
         return new AdvInfo();
      }
   };
   
   public AdvAnalyzer()
   {
      Set<String> set = new TreeSet<String>();
      set.add(new String("友情链接"));
      set.add(new String("友情连接"));
      set.add(new String("友情联接"));
      set.add(new String("文字链接"));
      set.add(new String("文字连接"));
      set.add(new String("图像链接"));
      set.add(new String("图像连接"));
      set.add(new String("广告连接"));
      set.add(new String("广告链接"));
      set.add(new String("兄弟站点"));
      set.add(new String("友情推广"));
      set.add(new String("申请链接"));
      set.add(new String("申请连接"));
      set.add(new String("全部链接"));
      set.add(new String("全部连接"));
      set.add(new String("友情合作"));
      set.add(new String("合作站点"));
      set.add(new String("合作网站"));
      set.add(new String("合作工会"));
      // All phrases are compiled into one multi-pattern searcher; a hit is recorded in the shared
      // handler, and fillAdvInfos clears the handler before each segment.
      searcher.compile(set, new Object[0]);
      searcher.setHandler(handler);
   }
   
   @Override
   public void analyze(HtmlParseInfo info, Map<String, Object> references)
   {
      advInfoAllocator.freeAll();
      this.parseInfo = info;
      fillAdvInfos();
      List<TextSegment> segments = parseInfo.getTextSegments();
      // advInfos has one entry per segment in the same order, so one index addresses both lists.
      for(int index = 0; index < advInfos.size(); index++)
      {
         TextSegment segment = segments.get(index);
         if(segment.getGuessType() == TextSegment.LINK_SEGMENT && 
               hasAdvWordsInOrBefore(index))
         {
            AdvInfo advInfo = advInfos.get(index);
            // && binds tighter than ||. A segment qualifies with at least 3 other domains and at
            // least 40% off-domain links, or with exactly one other domain holding its single
            // off-domain link. For example, 10 links with 5 off-domain across 3 other domains
            // gives 0.5, so the segment is marked.
            if(advInfo.otherDomainNumber >= 3 && advInfo.getLinkPropNotInDomain() >= 0.4 || 
               advInfo.otherDomainNumber == 1 && advInfo.outDomainLinkNum == 1)
               segment.setSegmentType(SegmentType.ADVERTISE_TEXT);
         }
      }
      
      int count = 0; int advIndex = -1;
      for(int index = 0; index < advInfos.size(); index++)
      {
         TextSegment segment = segments.get(index);
         AdvInfo advInfo = advInfos.get(index);
         if(segment.getGuessType() == TextSegment.LINK_SEGMENT && advInfo.otherDomainNumber >= 3 
               && advInfo.getLinkPropNotInDomain() >= 0.5 && advInfo.hiddenLinkNum < 3)
         {
            count++;
            advIndex = index;
         }
      }
      
      // Only a single candidate is marked, and only if it holds under 60% of all page links. For
      // example, 12 of 30 links gives 0.4 and is marked, while 20 of 30 gives about 0.67 and is
      // left alone.
      if(count == 1)
      {
         AdvInfo advInfo = advInfos.get(advIndex);
         double linkPropInPage = totalLinkNum == 0 ? 0 : (double)advInfo.links.size() / totalLinkNum;
         if(linkPropInPage < 0.6)
         {
            segments.get(advIndex).setSegmentType(SegmentType.ADVERTISE_TEXT);
         }
      }
      
   }
   
   private void fillAdvInfos()
   {
      advInfos.clear();
      totalLinkNum = 0;
      String domain = UrlUtils.getDomainFromUrl(parseInfo.getUrl().toString());
      for(TextSegment segment : parseInfo.getTextSegments())
      {
         AdvInfo advInfo = advInfoAllocator.allocate();
         List<ParsedLink> links = segment.getLinks();
         totalLinkNum += links.size();
         advInfo.setLinks(links, domain);
         handler.clear();
         searcher.search(segment.getText());
         if(handler.isHit())
            advInfo.hasAdvWords = true;
         advInfos.add(advInfo);
      }
   }
   
   /**
    * Looks backward from index for a keyword segment. It stops at a link segment with more than
    * two links, or once the non-whitespace characters passed reach 50; the segment that pushes the
    * total to 50 is not itself checked.
    */
   private boolean hasAdvWordsInOrBefore(int index)
   {
      if(advInfos.get(index).hasAdvWords)
         return true;
      index--;
      int passedChars = 0;
      for(; index >= 0; index--)
      {
         TextSegment segment = parseInfo.getTextSegments().get(index);
         if(segment.getGuessType() == TextSegment.LINK_SEGMENT && 
            segment.getLinks().size() > 2)
            break;
         passedChars += segment.getNumOfNonWhitespaceChars();
         if(passedChars >= 50)
            break;
         if(advInfos.get(index).hasAdvWords)
            return true;
      }
      return false;
   }
}
