/*
 * Classifies a navigation page as a price-quote page by counting keywords in its title and text
 * segments. The check runs in two passes. First, a price keyword must appear in the title, or at
 * least ten times across all text segments. Second, the first brand keyword found in the title is
 * chosen, searching the first brand list before the second, and that brand must occur in the text
 * at least as often as that list requires. Only when both passes succeed does it set the
 * quote-price scope and change the page type to a normal page, so a page it rewrites is skipped on
 * any later call.
 */
package toolbox.ps.html.analyzers;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.PageType;
import toolbox.ps.html.commons.ScopeType;
import toolbox.ps.html.commons.TextSegment;

/**
 * <p>
 * QuotePriceAnalyzer
 * </p>
 * 报价页分析 1.带“报价”或“价格”的标题 2.文本中带10次以上的“报价”或“价格” 3.品牌关键字出现相应次数
 */
public class QuotePriceAnalyzer implements IAnalyzer {
    /**
     * Price keywords for the first pass. Each is tested on its own, so counts are never summed
     * across the two: six hits of one and five of the other do not reach the ten-hit bar.
     */
    private static final Pattern[] pricePatterns = {
        Pattern.compile("报价", Pattern.CASE_INSENSITIVE),
        Pattern.compile("价格", Pattern.CASE_INSENSITIVE)
    };

    /**
     * Brand keywords checked first against the title; a hit here sets a threshold of 20 body
     * occurrences. CASE_INSENSITIVE without UNICODE_CASE folds only ASCII letters, so it affects
     * the Latin entries but not the Chinese ones. Every entry is a plain substring search, so
     * short ones like "LG" or "O2" also match inside longer words.
     */
    private static final Pattern[] cellphonePatterns = {
        Pattern.compile("诺基亚", Pattern.CASE_INSENSITIVE),
        Pattern.compile("Nokia", Pattern.CASE_INSENSITIVE),
        Pattern.compile("三星", Pattern.CASE_INSENSITIVE),
        Pattern.compile("摩托罗拉", Pattern.CASE_INSENSITIVE),
        Pattern.compile("Moto", Pattern.CASE_INSENSITIVE),
        Pattern.compile("HTC", Pattern.CASE_INSENSITIVE),
        Pattern.compile("索尼爱立信", Pattern.CASE_INSENSITIVE),
        Pattern.compile("索爱", Pattern.CASE_INSENSITIVE),
        Pattern.compile("苹果", Pattern.CASE_INSENSITIVE),
        Pattern.compile("iPhone", Pattern.CASE_INSENSITIVE),
        Pattern.compile("联想", Pattern.CASE_INSENSITIVE),
        Pattern.compile("黑莓", Pattern.CASE_INSENSITIVE),
        Pattern.compile("LG", Pattern.CASE_INSENSITIVE),
        Pattern.compile("步步高", Pattern.CASE_INSENSITIVE),
        Pattern.compile("魅族", Pattern.CASE_INSENSITIVE),
        Pattern.compile("多普达", Pattern.CASE_INSENSITIVE),
        Pattern.compile("夏普", Pattern.CASE_INSENSITIVE),
        Pattern.compile("华为", Pattern.CASE_INSENSITIVE),
        Pattern.compile("酷派", Pattern.CASE_INSENSITIVE),
        Pattern.compile("OPPO", Pattern.CASE_INSENSITIVE),
        Pattern.compile("首派", Pattern.CASE_INSENSITIVE),
        Pattern.compile("天语", Pattern.CASE_INSENSITIVE),
        Pattern.compile("纽曼", Pattern.CASE_INSENSITIVE),
        Pattern.compile("中兴", Pattern.CASE_INSENSITIVE),
        Pattern.compile("Google", Pattern.CASE_INSENSITIVE),
        Pattern.compile("金立", Pattern.CASE_INSENSITIVE),
        Pattern.compile("戴尔", Pattern.CASE_INSENSITIVE),
        Pattern.compile("朵唯", Pattern.CASE_INSENSITIVE),
        Pattern.compile("弘谷电", Pattern.CASE_INSENSITIVE),
        Pattern.compile("琦基", Pattern.CASE_INSENSITIVE),
        Pattern.compile("东芝", Pattern.CASE_INSENSITIVE),
        Pattern.compile("阿尔卡特", Pattern.CASE_INSENSITIVE),
        Pattern.compile("Acer", Pattern.CASE_INSENSITIVE),
        Pattern.compile("宏碁", Pattern.CASE_INSENSITIVE),
        Pattern.compile("康佳", Pattern.CASE_INSENSITIVE),
        Pattern.compile("长虹", Pattern.CASE_INSENSITIVE),
        Pattern.compile("中恒", Pattern.CASE_INSENSITIVE),
        Pattern.compile("大显", Pattern.CASE_INSENSITIVE),
        Pattern.compile("海尔", Pattern.CASE_INSENSITIVE),
        Pattern.compile("豪特", Pattern.CASE_INSENSITIVE),
        Pattern.compile("海信", Pattern.CASE_INSENSITIVE),
        Pattern.compile("波导", Pattern.CASE_INSENSITIVE),
        Pattern.compile("亿通", Pattern.CASE_INSENSITIVE),
        Pattern.compile("创维", Pattern.CASE_INSENSITIVE),
        Pattern.compile("诺亚信", Pattern.CASE_INSENSITIVE),
        Pattern.compile("港利通", Pattern.CASE_INSENSITIVE),
        Pattern.compile("TCL", Pattern.CASE_INSENSITIVE),
        Pattern.compile("技嘉", Pattern.CASE_INSENSITIVE),
        Pattern.compile("华硕", Pattern.CASE_INSENSITIVE),
        Pattern.compile("爱国者", Pattern.CASE_INSENSITIVE),
        Pattern.compile("夏新", Pattern.CASE_INSENSITIVE),
        Pattern.compile("普莱达", Pattern.CASE_INSENSITIVE),
        Pattern.compile("万利达", Pattern.CASE_INSENSITIVE),
        Pattern.compile("英华达", Pattern.CASE_INSENSITIVE),
        Pattern.compile("首信", Pattern.CASE_INSENSITIVE),
        Pattern.compile("飞利浦", Pattern.CASE_INSENSITIVE),
        Pattern.compile("欧博信", Pattern.CASE_INSENSITIVE),
        Pattern.compile("金鹏", Pattern.CASE_INSENSITIVE),
        Pattern.compile("齐乐", Pattern.CASE_INSENSITIVE),
        Pattern.compile("惠普", Pattern.CASE_INSENSITIVE),
        Pattern.compile("斯达康", Pattern.CASE_INSENSITIVE),
        Pattern.compile("O2", Pattern.CASE_INSENSITIVE),
        Pattern.compile("中天", Pattern.CASE_INSENSITIVE),
        Pattern.compile("和信", Pattern.CASE_INSENSITIVE),
        Pattern.compile("高新奇", Pattern.CASE_INSENSITIVE),
        Pattern.compile("唯科", Pattern.CASE_INSENSITIVE),
        Pattern.compile("夏朗", Pattern.CASE_INSENSITIVE),
        Pattern.compile("欧新", Pattern.CASE_INSENSITIVE),
        Pattern.compile("泛泰", Pattern.CASE_INSENSITIVE),
        Pattern.compile("卡西欧", Pattern.CASE_INSENSITIVE),
        Pattern.compile("国信通", Pattern.CASE_INSENSITIVE),
        Pattern.compile("天勤", Pattern.CASE_INSENSITIVE),
        Pattern.compile("欧盛", Pattern.CASE_INSENSITIVE),
        Pattern.compile("华录", Pattern.CASE_INSENSITIVE),
        Pattern.compile("优派", Pattern.CASE_INSENSITIVE),
        Pattern.compile("高斯贝尔", Pattern.CASE_INSENSITIVE),
        Pattern.compile("宇达电通", Pattern.CASE_INSENSITIVE),
        Pattern.compile("明基", Pattern.CASE_INSENSITIVE),
        Pattern.compile("艾美讯", Pattern.CASE_INSENSITIVE),
        Pattern.compile("锋达通", Pattern.CASE_INSENSITIVE),
        Pattern.compile("大唐电信", Pattern.CASE_INSENSITIVE),
        Pattern.compile("博迪", Pattern.CASE_INSENSITIVE),
        Pattern.compile("佳通", Pattern.CASE_INSENSITIVE),
        Pattern.compile("恒基伟业", Pattern.CASE_INSENSITIVE),
        Pattern.compile("伟恩", Pattern.CASE_INSENSITIVE),
        Pattern.compile("盛隆", Pattern.CASE_INSENSITIVE),
    };

    /**
     * Second brand list, consulted only when no entry of the first list is in the title; a hit
     * here sets a lower threshold of 8. A keyword present in both lists is always caught by the
     * first list and so gets the threshold of 20.
     */
    private static final Pattern[] carPatterns = {
        Pattern.compile("阿斯顿马丁", Pattern.CASE_INSENSITIVE),
        Pattern.compile("奥迪", Pattern.CASE_INSENSITIVE),
        Pattern.compile("ALFA", Pattern.CASE_INSENSITIVE),
        Pattern.compile("宝马", Pattern.CASE_INSENSITIVE),
        Pattern.compile("保时捷", Pattern.CASE_INSENSITIVE),
        Pattern.compile("奔驰", Pattern.CASE_INSENSITIVE),
        Pattern.compile("奔腾", Pattern.CASE_INSENSITIVE),
        Pattern.compile("本田", Pattern.CASE_INSENSITIVE),
        Pattern.compile("比亚迪", Pattern.CASE_INSENSITIVE),
        Pattern.compile("标致", Pattern.CASE_INSENSITIVE),
        Pattern.compile("别克", Pattern.CASE_INSENSITIVE),
        Pattern.compile("宾利", Pattern.CASE_INSENSITIVE),
        Pattern.compile("布嘉迪", Pattern.CASE_INSENSITIVE),
        Pattern.compile("爱迪尔", Pattern.CASE_INSENSITIVE),
        Pattern.compile("勇士", Pattern.CASE_INSENSITIVE),
        Pattern.compile("长安", Pattern.CASE_INSENSITIVE),
        Pattern.compile("长城", Pattern.CASE_INSENSITIVE),
        Pattern.compile("长丰", Pattern.CASE_INSENSITIVE),
        Pattern.compile("大众", Pattern.CASE_INSENSITIVE),
        Pattern.compile("道奇", Pattern.CASE_INSENSITIVE),
        Pattern.compile("现代", Pattern.CASE_INSENSITIVE),
        Pattern.compile("东南", Pattern.CASE_INSENSITIVE),
        Pattern.compile("东风", Pattern.CASE_INSENSITIVE),
        Pattern.compile("帝豪", Pattern.CASE_INSENSITIVE),
        Pattern.compile("法拉利", Pattern.CASE_INSENSITIVE),
        Pattern.compile("菲亚特", Pattern.CASE_INSENSITIVE),
        Pattern.compile("丰田", Pattern.CASE_INSENSITIVE),
        Pattern.compile("福特", Pattern.CASE_INSENSITIVE),
        Pattern.compile("福田", Pattern.CASE_INSENSITIVE),
        Pattern.compile("广汽", Pattern.CASE_INSENSITIVE),
        Pattern.compile("海马", Pattern.CASE_INSENSITIVE),
        Pattern.compile("悍马", Pattern.CASE_INSENSITIVE),
        Pattern.compile("红旗", Pattern.CASE_INSENSITIVE),
        Pattern.compile("华普", Pattern.CASE_INSENSITIVE),
        Pattern.compile("华泰", Pattern.CASE_INSENSITIVE),
        Pattern.compile("黄海", Pattern.CASE_INSENSITIVE),
        Pattern.compile("哈飞", Pattern.CASE_INSENSITIVE),
        Pattern.compile("吉利", Pattern.CASE_INSENSITIVE),
        Pattern.compile("吉普", Pattern.CASE_INSENSITIVE),
        Pattern.compile("江淮", Pattern.CASE_INSENSITIVE),
        Pattern.compile("捷豹", Pattern.CASE_INSENSITIVE),
        Pattern.compile("美洲虎", Pattern.CASE_INSENSITIVE),
        Pattern.compile("金杯", Pattern.CASE_INSENSITIVE),
        Pattern.compile("吉奥", Pattern.CASE_INSENSITIVE),
        Pattern.compile("吉利", Pattern.CASE_INSENSITIVE),
        Pattern.compile("凯迪拉克", Pattern.CASE_INSENSITIVE),
        Pattern.compile("克莱斯勒", Pattern.CASE_INSENSITIVE),
        Pattern.compile("柯尼赛格", Pattern.CASE_INSENSITIVE),
        Pattern.compile("开瑞", Pattern.CASE_INSENSITIVE),
        Pattern.compile("兰博基尼", Pattern.CASE_INSENSITIVE),
        Pattern.compile("劳斯莱斯", Pattern.CASE_INSENSITIVE),
        Pattern.compile("雷克萨斯", Pattern.CASE_INSENSITIVE),
        Pattern.compile("雷诺", Pattern.CASE_INSENSITIVE),
        Pattern.compile("力帆", Pattern.CASE_INSENSITIVE),
        Pattern.compile("莲花", Pattern.CASE_INSENSITIVE),
        Pattern.compile("林肯", Pattern.CASE_INSENSITIVE),
        Pattern.compile("铃木", Pattern.CASE_INSENSITIVE),
        Pattern.compile("陆风", Pattern.CASE_INSENSITIVE),
        Pattern.compile("路虎", Pattern.CASE_INSENSITIVE),
        Pattern.compile("莲花", Pattern.CASE_INSENSITIVE),
        Pattern.compile("MG", Pattern.CASE_INSENSITIVE),
        Pattern.compile("马自达", Pattern.CASE_INSENSITIVE),
        Pattern.compile("玛莎拉蒂", Pattern.CASE_INSENSITIVE),
        Pattern.compile("迈巴赫", Pattern.CASE_INSENSITIVE),
        Pattern.compile("讴歌", Pattern.CASE_INSENSITIVE),
        Pattern.compile("欧宝", Pattern.CASE_INSENSITIVE),
        Pattern.compile("帕加尼", Pattern.CASE_INSENSITIVE),
        Pattern.compile("奇瑞", Pattern.CASE_INSENSITIVE),
        Pattern.compile("起亚", Pattern.CASE_INSENSITIVE),
        Pattern.compile("日产", Pattern.CASE_INSENSITIVE),
        Pattern.compile("尼桑", Pattern.CASE_INSENSITIVE),
        Pattern.compile("荣威", Pattern.CASE_INSENSITIVE),
        Pattern.compile("瑞麒", Pattern.CASE_INSENSITIVE),
        Pattern.compile("萨博", Pattern.CASE_INSENSITIVE),
        Pattern.compile("三菱", Pattern.CASE_INSENSITIVE),
        Pattern.compile("双环", Pattern.CASE_INSENSITIVE),
        Pattern.compile("双龙", Pattern.CASE_INSENSITIVE),
        Pattern.compile("斯巴鲁", Pattern.CASE_INSENSITIVE),
        Pattern.compile("斯柯达", Pattern.CASE_INSENSITIVE),
        Pattern.compile("世爵", Pattern.CASE_INSENSITIVE),
        Pattern.compile("威兹曼", Pattern.CASE_INSENSITIVE),
        Pattern.compile("沃尔沃", Pattern.CASE_INSENSITIVE),
        Pattern.compile("威麟", Pattern.CASE_INSENSITIVE),
        Pattern.compile("五菱", Pattern.CASE_INSENSITIVE),
        Pattern.compile("夏利", Pattern.CASE_INSENSITIVE),
        Pattern.compile("雪佛兰", Pattern.CASE_INSENSITIVE),
        Pattern.compile("雪铁龙", Pattern.CASE_INSENSITIVE),
        Pattern.compile("西亚特", Pattern.CASE_INSENSITIVE),
        Pattern.compile("永源", Pattern.CASE_INSENSITIVE),
        Pattern.compile("英菲尼迪", Pattern.CASE_INSENSITIVE),
        Pattern.compile("英伦", Pattern.CASE_INSENSITIVE),
        Pattern.compile("一汽", Pattern.CASE_INSENSITIVE),
        Pattern.compile("中华", Pattern.CASE_INSENSITIVE),
        Pattern.compile("中兴", Pattern.CASE_INSENSITIVE),
        Pattern.compile("众泰", Pattern.CASE_INSENSITIVE),
    };

    /**
     * Mutates parseInfo in place and returns nothing; references is not read. The text segments
     * are scanned once per price pattern and once more for the chosen brand.
     */
    @Override
    public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references) {
        // Only pages already typed as navigation pages are examined. Because a successful match
        // changes the type to NORMAL_PAGE, rerunning the analyzer on the same object does nothing.
        if (parseInfo.getPageType() != PageType.NAVIGATE_PAGE) {
            return;
        }
        // Set by either price condition; once true it stays true, so the remaining iterations keep
        // counting but cannot undo a match.
        boolean found = false;
        for (Pattern p : pricePatterns) {
            // A single title occurrence is enough, though the text count below still runs for this
            // pattern.
            if (p.matcher(parseInfo.getTitle()).find()) {
                found = true;
            }
            // The counter is reset for each price pattern, so the ten-hit rule applies per
            // keyword.
            int cnt = 0;
            List<TextSegment> segments = parseInfo.getTextSegments();
            for (TextSegment segment : segments) {
                Matcher m = p.matcher(segment.getText());
                // find() resumes after the previous match, so non-overlapping occurrences are
                // counted; three in one segment add three.
                while (m.find()) {
                    cnt++;
                }
            }
            // Ten or more qualifies. For example, ten hits spread over any number of segments
            // pass, while nine do not unless the title matched.
            if (cnt >= 10) {
                found = true;
            }
        }
        // Without a price signal the brand test never runs and the page stays a navigation page.
        if (!found) {
            return;
        }
        // threshold and brand are chosen together; brand stays null when neither list hits the
        // title, which ends the analysis.
        int threshold = 0;
        Pattern brand = null;
        // break keeps the earliest entry in list order, so with two brands in the title only the
        // first listed one is counted in the body.
        for (Pattern p : cellphonePatterns) {
            if (p.matcher(parseInfo.getTitle()).find()) {
                threshold = 20;
                brand = p;
                break;
            }
        }
        if (brand == null) {
            for (Pattern p : carPatterns) {
                if (p.matcher(parseInfo.getTitle()).find()) {
                    threshold = 8;
                    brand = p;
                    break;
                }
            }
            // No brand in the title means no reclassification, however many price keywords the
            // page has.
            if (brand == null) {
                return;
            }
        }
        // Counts only the chosen brand across all segments; title occurrences are not added. For
        // example, a title matching a second-list keyword plus eight body mentions reaches
        // threshold 8; seven mentions do not, and a first-list keyword would need twenty.
        int cnt = 0;
        List<TextSegment> segments = parseInfo.getTextSegments();
        for (TextSegment segment : segments) {
            Matcher m = brand.matcher(segment.getText());
            while (m.find()) {
                cnt++;
            }
        }
        // Both fields change together: the scope marks a quote-price page while the new type moves
        // it out of the navigation class.
        if (cnt >= threshold) {
            parseInfo.setScopeType(ScopeType.QUOTEPRICE_SCOPE);
            parseInfo.setPageType(PageType.NORMAL_PAGE);
        }
    }
}
