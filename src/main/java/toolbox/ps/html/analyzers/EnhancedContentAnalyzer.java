/*
 * Widens the main-text range that the base class picked and then rebuilds the page's main content
 * from that wider range. It only does this for pages whose layout is already TEXT. The range edges
 * first move outward over neighbouring segments that hold a large enough image or pass the text
 * checks in checkText. Next, the images inside the final range are filtered by
 * EnhancedPageImageAnalyzer.checkImages. Last, the range's HTML is joined into the main content.
 */
package toolbox.ps.html.analyzers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.LayoutType;
import toolbox.ps.html.commons.PageImageInfo;
import toolbox.ps.html.commons.ParsedLink;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;
import toolbox.ps.utils.imageExtractor.ImageInfo;
import toolbox.ps.utils.imageExtractor.ImageMetadata;
import toolbox.ps.utils.imageExtractor.WebImageMetaExtractor;

/**
 * 针对分析结果的补充分析
 */
public class EnhancedContentAnalyzer extends ContentAnalyzer{

    /**
     * Counts opening, closing and self-closing tags in checkText. DOTALL lets one tag span several
     * lines.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("<\\s*/?[^>]+/?>",
                                                               Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * The start and end indexes are inclusive. Nothing is written when the widened start is
     * negative or falls after the widened end.
     */
    @Override
    protected void mergeMainContent(HtmlParseInfo parseInfo, int start, int end) {
        if (parseInfo.getLayoutType() != LayoutType.TEXT) {
            // 只对文本分析
            return;
        }
        List<TextSegment> segments = parseInfo.getTextSegments();
        // The start is widened before the end, but the two walks are independent. Each one only
        // reads segment types and does not change them.
        start = proccessBeforeMainTextSegment(parseInfo, start);
        end = proccessEndMainTextSegment(parseInfo, end);

        StringBuilder builder = new StringBuilder(2048);
        if (start >= 0 && start <= end) {
            List<PageImageInfo> pageImageInfos = new LinkedList<PageImageInfo>();
            // find image
            for (int i = start; i <= end; i++) {
                TextSegment segment = segments.get(i);

                // Only elements with code 50 are collected as page images. Each one keeps the
                // index of its segment so that later steps can find its HTML.
                if (segment.getNumOfImages() != 0) {
                    for (TextSegment.ElementInfo ei : segment.getElementInfos()) {
                        if (ei.getCode() == 50) {
                            pageImageInfos.add(new PageImageInfo(ei, i));
                        }
                    }
                }
            }
            // This must run before the HTML is joined below. It can rewrite a segment's HTML,
            // swapping in an img tag whose src holds the image's real URL.
            EnhancedPageImageAnalyzer.checkImages(parseInfo, pageImageInfos);

            for (int i = start; i <= end; i++) {
                TextSegment segment = segments.get(i);
                // Only the last segment goes through relatedLastMainText, which is given the page
                // URL. Every earlier segment is appended as it is.
                if (i == end) {
                    builder.append(relatedLastMainText(segment, parseInfo.getUrl().toExternalForm()));
                } else {
                    builder.append(segment.getHtmlSegment());
                }
            }
            parseInfo.setMainContent(builder.toString());
        }
    }

    /**
     * Walks backward from start-1 and returns the lowest index reached by an accepted segment. A
     * start of 0 or less is returned unchanged, since nothing lies before it.
     */
    protected int proccessBeforeMainTextSegment(HtmlParseInfo parseInfo, int start) {
        if (start < 1) {
            return start;
        }

        List<TextSegment> segments = parseInfo.getTextSegments();
        int newStart = start;
        for (int i = start - 1; i >= 0; i--) {
            TextSegment segment = segments.get(i);
            // A subject or summary segment marks the top of the article, so the walk never reaches
            // past it.
            if (segment.getSegmentType() == SegmentType.SUBJECT || segment.getSegmentType() == SegmentType.SUMMARY_TEXT) {
                return newStart;
            }

            if (!MainTextCheck(segment)) {
                break;
            }

            // Example with start=10: if i=9 and i=8 both fail, then at i=7 the condition 7 < 10-2
            // holds and 10 is returned. If instead i=8 had an image, newStart would become 8, and
            // the walk could go on down to i=6 before stopping at i=5.
            if (checkSegmentImage(segment)) {
                newStart = i;
            } else if (i > start - 3 && checkText(segment)) {
                newStart = i;
            } else if (i < (newStart - 2)) {
                return newStart;
            }
        }

        return newStart;
    }

    /**
     * This mirrors the backward walk, going forward from end+1, but has no subject or summary
     * stop. A negative end is returned unchanged.
     */
    protected int proccessEndMainTextSegment(HtmlParseInfo parseInfo, int end) {
        if (end < 0) {
            return end;
        }

        List<TextSegment> segments = parseInfo.getTextSegments();
        int newEnd = end;
        // Example with end=10: text can extend the end only at i=11 or i=12. If neither passes,
        // then at i=13 the condition 13 > 10+2 holds and 10 is returned.
        for (int i = end + 1; i < segments.size(); i++) {
            TextSegment segment = segments.get(i);
            if (!MainTextCheck(segment)) {
                break;
            }
            if (checkSegmentImage(segment)) {
                newEnd = i;
            } else if (i < end + 3 && checkText(segment)) {
                newEnd = i;
            } else if (i > (newEnd + 2)) {
                return newEnd;
            }
        }
        return newEnd;
    }

    /**
     * A segment passes only if all of these hold: it is NORMAL_TEXT, it is guessed as text, it has
     * at least 30 non-whitespace characters, its links are sparse and short, and it has few tags.
     */
    protected boolean checkText(TextSegment segment) {
        boolean check = segment.getSegmentType() == SegmentType.NORMAL_TEXT &&
                        segment.getGuessType() == TextSegment.TEXT_SEGMENT &&
                        segment.getNumOfNonWhitespaceChars() >= 30;
        if (!check) {
            return false;
        }

        /* 找出相关性的文本
         * 1. 不能有太多的链接,且链接的文本不能超文本的1/10
         * 2. 不能有太多的HTML标签
         */
        if (segment.getLinks().size() != 0) {
            // Integer division is used, so 100 non-whitespace characters allow at most 5 links.
            // With 39 characters, 39/20 = 1, so any second link rejects the segment.
            if (segment.getLinks().size() > segment.getNumOfNonWhitespaceChars() / 20) {
                return false;
            }

            // 检查链接长度
            int len = 0;
            for (ParsedLink pl : segment.getLinks()) {
                len += pl.getAnchorLength();
            }
            // With 100 characters, the anchors together must stay under 10 characters.
            if (len >= segment.getNumOfNonWhitespaceChars() / 10) {
                return false;
            }
        }

        // 检查标签数量
        Matcher m = TAG_PATTERN.matcher(segment.getHtmlSegment());
        int tagCount = 0;
        while (m.find()) {
            tagCount++;
        }
        // With 100 characters, 20 or more matched tags reject the segment.
        if (tagCount >= segment.getNumOfNonWhitespaceChars() / 5) {
            return false;
        }

        return true;
    }

    /**
     * 检查有可能是大图图片
     */
    protected boolean checkSegmentImage(TextSegment segment) {
        boolean hasRealImage = false;
        if (segment.getNumOfImages() == 0 || segment.getElementInfos().size() == 0) {
            return hasRealImage;
        }

        // The src values go into a set so each URL is looked up once, as written.
        Set<String> imgUrlSet = new HashSet<String>();
        for (TextSegment.ElementInfo ei : segment.getElementInfos()) {
            if (ei.getCode() == 50) {
                String src = ei.getAttributes().getProperty("src");
                if (src != null) {
                    imgUrlSet.add(src);
                }
            }
        }

        // Each distinct src is looked up once. The segment counts as holding a big image when any
        // one of them is at least MIN_IMAGE_WIDTH by MIN_IMAGE_HEIGHT, or has an area of at least
        // HIGH_PIXS_THRESHOLD.
        WebImageMetaExtractor extractor = new WebImageMetaExtractor();
        List<String> imgUrls = new ArrayList<String>(imgUrlSet.size());
        imgUrls.addAll(imgUrlSet);

        List<ImageInfo> imageInfos = extractor.extract(imgUrls);
        for (int i = 0; i < imageInfos.size(); i++) {
            ImageInfo imageInfo = imageInfos.get(i);
            ImageMetadata imageMetadata = imageInfo.getImageMetadata();

            if (imageMetadata != null &&
                ((imageMetadata.getWidth() >= MIN_IMAGE_WIDTH && imageMetadata.getHeight() >= MIN_IMAGE_HEIGHT) ||
                 imageMetadata.getWidth()*imageMetadata.getHeight() >= HIGH_PIXS_THRESHOLD)) {
                return true;
            }
        }

        return hasRealImage;
    }
}
