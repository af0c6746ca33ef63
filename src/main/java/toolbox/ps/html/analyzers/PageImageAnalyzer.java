/*
 * Finds content photos among the picture elements (code 50) of a page's text segments. An image's
 * size comes from its width and height attributes or a "WxH" token in its src. Otherwise it is
 * judged by thumbnail, max-edge and date hints in the src. Confirmed images go into both
 * pageImageInfos and mayPageImageInfos and mark the page as an image page. Images that are only
 * dated go into mayPageImageInfos alone. Each segment's hasRealImage flag is set to 1, 2 or -1,
 * and the src attribute of a kept image is rewritten to an absolute URL.
 */
package toolbox.ps.html.analyzers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.PageImageInfo;
import toolbox.ps.html.commons.TextSegment;
import toolbox.ps.utils.ParseUtil;

/**
 * This analyzer can search pages with the images which are only for photos,
 * not for navigating, thumbnails, logos or menus. <br>
 * We test each picture element in the segments of the page. If an image is
 * large enough and is not a logo, icon or similar, then it is a photo page.
 */
public class PageImageAnalyzer implements IAnalyzer {
    /**
     * Finds a size token such as "800x600" anywhere in the src, including inside longer digit
     * runs.
     */
    protected static final Pattern RE_IMAGE_SIZE = Pattern
            .compile("\\d+x\\d+");

    // Thumbnails are often featured by "size=small"
    protected static final Pattern RE_IMAGE_FEATURE = Pattern.compile(
            "logo|icon|size=small|gif|theme|background|rss|author|uid|消息",
            Pattern.CASE_INSENSITIVE);

    /**
     * Only consulted when no size is known, and a hit flags the segment with -1.
     */
    private static final Pattern THUMB_PICTURE = Pattern.compile(
            "Thumbnail|Thumb|/ad/?|/share/", Pattern.CASE_INSENSITIVE);

    // 图片地址中包括宽度的地方
    private static final Pattern RE_IMAGE_EDGE = Pattern.compile(
            "maxw?(\\d{2,4})", Pattern.CASE_INSENSITIVE);

    //图片名称中包括时间的地方
    private static final Pattern[] DATE_IMAGE = {
            Pattern.compile("/(20\\d{2}-\\d{1,2}-\\d{1,2})/"),
            Pattern.compile("/(20\\d{2}-\\d{1,2}/\\d{1,2})/"),
            Pattern.compile("/(20\\d{2}\\d{1,2}/\\d{1,2})/"),
            Pattern.compile("/(20\\d{2}/\\d{1,2}/\\d{1,2})/") };
    /**
     * Each format is index-aligned with the DATE_IMAGE pattern at the same position, which is what
     * lets the loop share the index kk.
     */
    private static final String[] DATE_FORMAT = { "yyyy-MM-dd", "yyyy-MM/dd",
            "yyyyMM/dd", "yyyy/MM/dd" };

    /**
     * Pages whose page image infos were already filled in are skipped, so only the first analysis
     * counts.
     */
    @Override
    public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references) {
        // 如果图片页已经设置了，就不用再判断了
        if (parseInfo.getPageImageInfos() != null
                && parseInfo.getPageImageInfos().size() != 0)
            return;

        // The trimmed page URL is the base for making image src values absolute.
        String thisUrl = StringUtils.trimToEmpty(parseInfo.getUrl()
                .toExternalForm());
        Matcher matcher = null; // Decide photo page by judging img tags
        /*
         * 存储两种图片，一种是一定是内容图片，例如页面中有标签比较明确的出现多个img、大图。另一种是只是有一
         * 张图片，很有可能是内容图片，但是不能完全确定。第一种用来确定是否是图片页，第二种信息要保存，但是更小
         * 的图片要排出去。
         */
        List<PageImageInfo> pageImageInfos = new LinkedList<PageImageInfo>(); // 正常情况下一个图片就已经是图片页了
        List<PageImageInfo> mayPageImageInfos = new LinkedList<PageImageInfo>();

        /*
         * 为了避免一些页面缺少width、height标签，使用src属性来获取图片大小，这样可能有些图片的大小满足了条件，
         * 实际大小比这个小。
         */
        List<TextSegment> segments = parseInfo.getTextSegments();
        for (int i = 0; i < segments.size(); i++) {
            TextSegment segment = segments.get(i);
            if (segment.getNumOfImages() == 0)
                continue;
            for (TextSegment.ElementInfo ei : segment.getElementInfos()) {
                // 50 is the code of picture elements
                if (ei.getCode() != 50)
                    continue;
                Properties p = ei.getAttributes();
                // Attribute names are lowercased so that "SRC" and "src" both match the lookups
                // below. Picture elements without a src are ignored.
                Map<String, String> image = new HashMap<String, String>(4);
                for (Map.Entry<Object, Object> entry : p.entrySet()) {
                    image.put(((String) entry.getKey()).toLowerCase(),
                            (String) entry.getValue());
                }
                String src, alt;
                int imageSize = 0;
                // The src and alt texts are joined so that feature words in either one can exclude
                // a large image.
                String imageStr = "";
                if (image.containsKey("src")) {
                    src = image.get("src");
                    alt = StringUtils.trimToEmpty(image.get("alt"));
                    imageStr += src + alt;
                    /*
                     * There is a feature of images. If a image name is like
                     * XXX123x456YYY then it often is an original image. So we
                     * can get the size of the image.
                     */
                    matcher = RE_IMAGE_SIZE.matcher(src);
                    if (matcher.find()) {
                        // The first number is taken as the height and the second as the width. A
                        // run of digits too long for an int gives 0 and so no size.
                        String[] sizes = matcher.group().split("x");
                        int height;
                        int width;
                        try {
                            height = Integer.parseInt(sizes[0]);
                            width = Integer.parseInt(sizes[1]);
                        } catch (NumberFormatException e) {
                            height = 0;
                            width = 0;
                        }
                        // A size from the src counts only when both edges reach the minimums.
                        // Otherwise imageSize stays 0.
                        if (height >= MIN_IMAGE_HEIGHT && width >= MIN_IMAGE_WIDTH) {
                            imageSize = height * width;
                        }
                    }
                    // Explicit width and height attributes replace any size found in the src, even
                    // when they parse to 0. For example, width="auto" gives 0 and sends the image
                    // to the hint checks below.
                    if (image.containsKey("height")
                            && image.containsKey("width")) {
                        int height = getNumFromString(image.get("height"));
                        int width = getNumFromString(image.get("width"));
                        imageSize = height * width;
                    }
                    boolean contentImage = false;
                    if (imageSize != 0) {
                        // A known size below HIGH_PIXS_THRESHOLD is dropped without a trace: it is
                        // not recorded and the segment flag is not set.
                        if (imageSize >= HIGH_PIXS_THRESHOLD) {
                            // 排除有RE_IMAGE_FEATURE表示的图片
                            matcher = RE_IMAGE_FEATURE.matcher(imageStr);
                            // The continue skips this image entirely, so large logos and icons
                            // never make an image page.
                            if (matcher.find()) {
                                continue;
                            }
                            contentImage = true;
                        }
                    } else {
                        // 图片名称中不存在可以判断大小的信息，那么就判断是否含有thumb信息，如果含有，那么就排
                        // 除，否则就根据图片名称是否满足可以确定图片大小的条件
                        matcher = THUMB_PICTURE.matcher(src);
                        if (matcher.find()) { // 是thumb就排出
                            segment.setHasRealImage(-1);
                            continue;
                        }
                        // Picks up width hints such as "max640" or "maxw1200". The captured digits
                        // set contentImage only when they reach MIN_IMAGE_WIDTH.
                        matcher = RE_IMAGE_EDGE.matcher(src);
                        if (matcher.find()) {
                            try {
                                int width = Integer.parseInt(matcher.group(1));
                                if (width >= MIN_IMAGE_WIDTH) {
                                    contentImage = true;
                                }
                            } catch (NumberFormatException e) {
                            }

                        }
                        // 图片名称中包含日期信息的，不将其确定为图片页，但是将这些图片保存下来
                        /*
                         * 含有时间信息的
                         */
                        for (int kk = 0; !contentImage && kk < DATE_FORMAT.length; kk++) {
                            // An image already taken as content by its edge is listed once, below.
                            // The first date pattern whose text parses wins. SimpleDateFormat is
                            // lenient by default, so out-of-range fields roll over instead of
                            // failing.
                            matcher = DATE_IMAGE[kk].matcher(src);
                            if (matcher.find()) {
                                DateFormat df = new SimpleDateFormat(
                                        DATE_FORMAT[kk]);
                                try {
                                    // Group 1 holds only the date text between the slashes. For
                                    // example, "/2012/05/03/" gives "2012/05/03", which is parsed
                                    // with "yyyy/MM/dd".
                                    Date date = df.parse(matcher.group(1)
                                            .trim());
                                    if (date != null) {
                                        try {
                                            // If the URL cannot be made absolute, the original src
                                            // stays in place.
                                            p.setProperty("src", ParseUtil
                                                    .makeAbsolute(thisUrl, src));
                                        } catch (Exception ex) {
                                        }
                                        //更新文本段的信息
                                        segment.setHasRealImage(2);
                                        // The segment index i is stored so the image can be traced
                                        // back to its segment.
                                        mayPageImageInfos.add(new PageImageInfo(ei, i));
                                        break;
                                    }
                                } catch (ParseException ex) {
                                }
                            }
                        }
                    }
                    if (contentImage) {
                        try {
                            p.setProperty("src", ParseUtil.makeAbsolute(
                                    thisUrl, src));
                        } catch (Exception ex) {
                        }
                        segment.setHasRealImage(1);
                        // Confirmed images go into both lists. Dated-only images go into the
                        // second list alone.
                        pageImageInfos.add(new PageImageInfo(ei, i));
                        mayPageImageInfos.add(new PageImageInfo(ei, i));
                    }
                }
            }
        }
        // The page becomes an image page only if at least one image was confirmed. Dated-only
        // images do not make one.
        if (pageImageInfos.size() != 0) {
            parseInfo.setImagePage(); // Now it is a photo page
            parseInfo.setPageImageInfos(pageImageInfos);
        }
        if (mayPageImageInfos.size() != 0) {
            parseInfo.setMayPageImageInfos(mayPageImageInfos);
        }
    }

    /**
     * Get the number part of a string. For example, for string "210px" we return
     * 210.
     */
    public static int getNumFromString(String raw_content) {
        // Digits are collected until the first '.', and any other characters are skipped: "210px"
        // gives 210, "12.5" gives 12, "1a2" gives 12 and "" gives 0.
        int result = 0;
        int length = raw_content.length();
        for (int i = 0; i < length; i++) {
            char ch = raw_content.charAt(i);
            if (Character.isDigit(ch)) {
                result = result * 10 + (ch - '0');
            } else if (ch == '.') {
                break;
            }
        }
        return result;
    }
}
