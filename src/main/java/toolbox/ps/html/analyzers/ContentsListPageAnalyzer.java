/*
 * Marks a page as a contents list when the numbers found in its link anchors form long enough
 * consecutive runs. analyze collects outlinks through HtmlParseInfoDumper and keeps normal and
 * text links. It splits each anchor into runs of Arabic digits and runs of Chinese numeral
 * characters, and converts each run with parseArabicNumber or parseChineseNumber. It keeps the
 * largest value of each kind per anchor, sorts all kept values, and then measures the consecutive
 * runs. parseChineseNumber first maps formal numerals to plain ones, then recursively splits the
 * string on the largest unit it contains.
 */
package toolbox.ps.html.analyzers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.LinkType;
import toolbox.ps.html.commons.ParsedLink;
import toolbox.ps.html.dumpers.HtmlParseInfoDumper;

/**
 * 目录: 找到所有的超链, 并且找出数字序列, 例如"第一章, 第2章, 第三章", "1, 2, 3", "4, 5.1, 5.2". 
 * 这些数字, 可以是连续的, 也可以不是连续的, 因此, 如果网页中非相邻的数字较多, 也是可以的. 
 */
public class ContentsListPageAnalyzer implements IAnalyzer {
	/**
	 * Serves both to validate Chinese runs and to split anchor text; it holds formal variants such
	 * as 捌, which parseChineseNumber maps to plain forms before parsing.
	 */
	private static String ChineseCharacters = "零一二三四五六七八九十百万千仟佰拾玖捌柒陆伍肆叁贰壹〇";
	private static String ArabicCharacters = "0123456789";
	private static String AllCharacters = ArabicCharacters + ChineseCharacters;
	
	// 把阿拉伯数字字符串转换成数字
	public static int parseArabicNumber(String ArabicNumber)
	{
		// Returns -1 if any character is not a digit; an empty string yields 0.
		char[] ArabicNumberChars = ArabicNumber.toCharArray();
		int ret = 0;
		int i;
		for (i=0; i<ArabicNumberChars.length; i++)
			if (ArabicCharacters.indexOf(ArabicNumberChars[i]) < 0)
				return -1;
			
		for (i = 0; i < ArabicNumberChars.length; i++)
			ret = ret * 10 + ArabicNumberChars[i] - '0';
		return ret;
	}
	
	// 把汉字字符串转换成数字
	public static int parseChineseNumber(String chineseNumber)
	{
		// 第一步, 把类似"捌"的字符转换成"八"
		char[] chineseNumberChars = chineseNumber.toCharArray();
		// Normalizing first lets the recursive parser handle only plain characters; 万 has no
		// formal variant in this switch.
		for (int i = 0; i < chineseNumberChars.length; i ++) {
			switch (chineseNumberChars[i]) {
			case '贰': // 二
				chineseNumberChars[i] = '二';
				break;
			case '壹': // 一
				chineseNumberChars[i] = '一';
				break;
			case '柒': // 七
				chineseNumberChars[i] = '七';
				break;
			case '肆': // 四
				chineseNumberChars[i] = '四';
				break;
			case '玖': // 九
				chineseNumberChars[i] = '九';
				break;
			case '叁': // 三
				chineseNumberChars[i] = '三';
				break;
			case '陆': // 六
				chineseNumberChars[i] = '六';
				break;
			case '伍': // 五
				chineseNumberChars[i] = '五';
				break;
			case '捌': // 八
				chineseNumberChars[i] = '八';
				break;
			case '拾': // 十
				chineseNumberChars[i] = '十';
				break;
			case '仟': // 千
				chineseNumberChars[i] = '千';
				break;
			case '佰': // 百
				chineseNumberChars[i] = '百';
				break;
			case '〇': // 零
				chineseNumberChars[i] = '零';
				break;
			}
		}
		// The check below reads the normalized array, so formal and plain characters are validated
		// alike.
		chineseNumber = String.valueOf(chineseNumberChars);
		
		// 检查字符串是否合法, 因为需要尽可能多的包含各种情况, 这里检查只是表面检查
		for (int i=0; i<chineseNumber.length(); i++)
			if (ChineseCharacters.indexOf(chineseNumberChars[i]) < 0)
				return -1;
		
		// 第二步, 转换
		return parseChineseNumber(chineseNumber, 1);
	}
	
	// 内部数字递归解析函数
	// preNumber 前一个数字, 因为中文数字里面会有如下情况"十六", "一百五", 之类的
	private static int parseChineseNumber(String chineseNumber, int preNumber)
	{
		// Splits on the first occurrence of the largest unit present and treats an empty prefix as
		// 一, so "十六" is 1*10+6=16. The suffix is parsed with preNumber one tenth of that unit, so
		// a lone trailing digit means the next lower place: "一百五" is 1*100 + 5*10 = 150. An empty
		// string gives 0, so "百" is 100. Any -1 from a part makes the whole result -1.
		int ret = 0;
		
		// A leading 零 is dropped and the rest is read at ones, e.g. "一百零五" gives suffix "零五", then
		// "五" with preNumber 1, for 105.
		if (chineseNumber.indexOf("零") == 0) {
			int index = 0;
			int end = chineseNumber.length();
			String postfix = chineseNumber.substring(index+1, end);
			ret = parseChineseNumber(postfix, 1);
		}
		else if (chineseNumber.indexOf("亿") != -1) {
			int index = chineseNumber.indexOf("亿");
			int end = chineseNumber.length();
			String prefix = chineseNumber.substring(0, index);
			if (prefix.length() == 0)
				prefix = "一";
			String postfix = chineseNumber.substring(index+1, end);
			int pre = parseChineseNumber(prefix, 1);
			// (int)10e6 is 10,000,000, one tenth of the (int)10e7 = 100,000,000 multiplier,
			// following the same pattern as the other units.
			int post = parseChineseNumber(postfix, (int)10e6);
			if (pre == -1 || post == -1)
				ret = -1;
			else
				ret = pre*(int)10e7 + post;
		}
		else if (chineseNumber.indexOf("万") != -1) {
			int index = chineseNumber.indexOf("万");
			int end = chineseNumber.length();
			String prefix = chineseNumber.substring(0, index);
			if (prefix.length() == 0)
				prefix = "一";
			String postfix = chineseNumber.substring(index+1, end);
			
			int pre = parseChineseNumber(prefix, 1);
			int post = parseChineseNumber(postfix, 1000);
			if (pre == -1 || post == -1)
				ret = -1;
			else
				ret = pre*10000 + post;
		}
		else if (chineseNumber.indexOf("千") != -1) {
			int index = chineseNumber.indexOf("千");
			int end = chineseNumber.length();
			String prefix = chineseNumber.substring(0, index);
			if (prefix.length() == 0)
				prefix = "一";
			String postfix = chineseNumber.substring(index+1, end);
			int pre = parseChineseNumber(prefix, 1);
			int post = parseChineseNumber(postfix, 100);
			if (pre == -1 || post == -1)
				ret = -1;
			else
				ret = pre*1000 + post;
		}
		else if (chineseNumber.indexOf("百") != -1) {
			int index = chineseNumber.indexOf("百");
			int end = chineseNumber.length();
			String prefix = chineseNumber.substring(0, index);
			if (prefix.length() == 0)
				prefix = "一";
			String postfix = chineseNumber.substring(index+1, end);
			int pre = parseChineseNumber(prefix, 1);
			int post = parseChineseNumber(postfix, 10);
			if (pre == -1 || post == -1)
				ret = -1;
			else
				ret = pre*100 + post;
		}
		else if (chineseNumber.indexOf("十") != -1) {
			int index = chineseNumber.indexOf("十");
			int end = chineseNumber.length();
			String prefix = chineseNumber.substring(0, index);
			if (prefix.length() == 0)
				prefix = "一";
			String postfix = chineseNumber.substring(index+1, end);
			int pre = parseChineseNumber(prefix, 1);
			int post = parseChineseNumber(postfix, 1);
			if (pre == -1 || post == -1)
				ret = -1;
			else
				ret = pre*10 + post;
		}
		else {
			// Only a single digit character, or nothing, is valid here; a run such as "五五" has no
			// unit to split on and gives -1.
			if (chineseNumber.equals("一"))
				ret = 1*preNumber;
			else if (chineseNumber.equals("二"))
				ret = 2*preNumber;
			else if (chineseNumber.equals("三"))
				ret = 3*preNumber;
			else if (chineseNumber.equals("四"))
				ret = 4*preNumber;
			else if (chineseNumber.equals("五"))
				ret = 5*preNumber;
			else if (chineseNumber.equals("六"))
				ret = 6*preNumber;
			else if (chineseNumber.equals("七"))
				ret = 7*preNumber;
			else if (chineseNumber.equals("八"))
				ret = 8*preNumber;
			else if (chineseNumber.equals("九"))
				ret = 9*preNumber;
			else if (chineseNumber.length() == 0)
				ret = 0;
			else
				ret = -1;
		}
		return ret;
	}
	
	@Override
	public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references) {
		// 第一步, 拿到所有解析的链接
		List<ParsedLink> outlinks = new ArrayList<ParsedLink>();
		HtmlParseInfoDumper dumper = new HtmlParseInfoDumper();
		dumper.getOutlinks(parseInfo, null, outlinks);
		
		// 第二步,解析链接文本,把数字字符串转换成实际数字
		List<Integer> numberList = new ArrayList<Integer>();
		for (ParsedLink link : outlinks)
		{
			// 只处理链接类型 0 和 1
			if (link.getLinkType() != LinkType.NORMAL_LINK && link.getLinkType() != LinkType.TEXT_LINK)
				continue;
			String text = link.getAnchor();
			// The trailing space is a non-numeral, so the loop flushes whichever run ends the
			// anchor.
			text += " ";
			char[] textChars = text.toCharArray();
			StringBuilder Arabic = new StringBuilder();
			StringBuilder Chinese = new StringBuilder();
			// Per-anchor maxima; -1 means nothing valid was found, and Math.max keeps an earlier
			// value over a later -1.
			int chnNum = -1;
			int abrNum = -1;
			
			for (int i=0; i<textChars.length; i++)
			{
				if (AllCharacters.indexOf(textChars[i]) >= 0)
				{
					if (ChineseCharacters.indexOf(textChars[i]) >= 0)
					{
						if (Arabic.length() > 0)
						{
							abrNum = Math.max(abrNum, parseArabicNumber(Arabic.toString()));
							Arabic.setLength(0);
						}
						Chinese.append(textChars[i]);
					}
					else
					{
						if (Chinese.length()>0)
						{
							chnNum = Math.max(chnNum, parseChineseNumber(Chinese.toString()));
							Chinese.setLength(0);
						}
						Arabic.append(textChars[i]);
					}
				}
				else
				{
					if (Arabic.length() > 0)
					{
						abrNum = Math.max(abrNum, parseArabicNumber(Arabic.toString()));
						Arabic.setLength(0);
					}
					if (Chinese.length() > 0)
					{
						chnNum = Math.max(chnNum, parseChineseNumber(Chinese.toString()));
						Chinese.setLength(0);
					}
				}
			}
			// Each link adds at most two numbers; values of 1000 or more are dropped, while 0 can
			// be kept.
			if (abrNum != -1 && abrNum < 1000)
				numberList.add(abrNum);
			if (chnNum != -1 && chnNum < 1000)
				numberList.add(chnNum);
		}
		Collections.sort(numberList);
		
		// 最后一步, 判断数字序列, 只有在数字序列中, 才能调用parseInfo.setContentsListPage();
		if (numberList.size() == 0)
			return;
		// The sentinel max+2 always leaves a gap, so the final run also reaches the else branch
		// and gets evaluated.
		numberList.add(numberList.get(numberList.size()-1) + 2);
		
		// last marks the start of the current run, clamped to at least 1. continusNum is never
		// reset, so it counts consecutive steps across all runs together.
		int last = Math.max(numberList.get(0), 1);
		int continusNum = 0;
		for (int i=1; i<numberList.size(); i++)
		{
			// 去掉重复的数字
			if (numberList.get(i).intValue() == numberList.get(i-1).intValue())
				continue;
			
				if (numberList.get(i) == numberList.get(i-1)+1)
				{
					continusNum += 1;
				}
				else
				{
					// Fires on a single run spanning at least 8 values, or on 13 consecutive steps
					// in total. For 1..8 with sentinel 10, the gap at 10 gives 8-1+1=8 and the
					// page is marked.
					if (((numberList.get(i-1) - last + 1) >= 8 || continusNum >= 13) && last > 0)
					{
						parseInfo.setContentsListPage();
						return;
					}
					else
						last = Math.max(numberList.get(i), 1);
				}
		}
	}
}
