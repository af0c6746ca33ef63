/*
 * Marks a page as a video page in one of two ways. First, each http URL ending in swf in the
 * content is parsed, and its host is looked up in VIDEO_HOSTS; the first hit marks the page.
 * Otherwise the page URL's host must be in VIDEO_PROVIDERS, and the content must contain one of
 * the player div snippets.
 */
package toolbox.ps.html.analyzers;

import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import odis.serialize.lib.Url;

import toolbox.ps.html.commons.HtmlParseInfo;

public class VideoPageAnalyzer implements IAnalyzer {

	/**
	 * Hosts of embedded player files, matched exactly against the parsed hostname.
	 */
	private static final HashSet<String> VIDEO_HOSTS = new HashSet<String>() {
		private static final long serialVersionUID = 2957383490386904187L;

		{
			add("player.youku.com");
			add("www.tudou.com");
			add("js.tudouui.com");
			add("player.ku6cdn.com");
			add("r.6.cn");
			add("player.ku6.com");
			add("img.ku6.com");
			add("tv.sohu.com");
			add("player.56.com");
			add("v.ifeng.com");
			add("www.qiyi.com");
			add("client.joy.cn");
			add("you.video.sina.com.cn");
			add("p.you.video.sina.com.cn");
			add("swf.ws.126.net");
			add("img1.cache.netease.com");
		}
	};

	/**
	 * Compared exactly with the page URL's host, so a different subdomain of a listed site does
	 * not match.
	 */
	private static final HashSet<String> VIDEO_PROVIDERS = new HashSet<String>() {
		private static final long serialVersionUID = 1986983628714704996L;

		{
			add("www.youku.com");
			add("www.tudou.com");
			add("www.ku6.com");
			add("www.56.com");
			add("www.xunlei.com");
			add("kankan.xunlei.com");
			add("v.ifeng.com");
			add("tv.sohu.com");
			add("www.qiyi.com");
			add("www.joy.cn");
			add("video.sina.com.cn");
			add("6.cn");
			add("v.6.cn");
			add("v.163.com");
		}
	};

	/**
	 * A match ends at swf and cannot cross whitespace, ?, %, a comma or braces.
	 */
	private static final Pattern RE_VIDEO_ADDRESS = Pattern
			.compile("http://[^ \t\n\r?%,{}]+.swf");
	
	/**
	 * Literal snippets: attribute order and double quotes must be exactly as written.
	 */
	private static final Pattern RE_VIDEO_DIV = Pattern
			.compile("div id=\"sohuplayer\"|div id=\"player\" class=\"player\"|div class=\".+\" id=\"player_container\"|div class=\"video\" id=\"playerDiv\"|div id=\"flashbox\"|div class=\"video\" id=\"dplayer\"|div class=\"player\" id=\"myflashBox\"|div id=\"main_flash\" class=\"main_flash\"");

	@Override
	public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references) {
		// parse(Reader) sets no content; such a page is scanned as empty.
		String pageContent = parseInfo.getContent() == null ? "" : parseInfo.getContent();
		
		Matcher matcher = RE_VIDEO_ADDRESS.matcher(pageContent);
		
		String hostname = null;
		// One Url is reused through set for every match.
		Url url = new Url();

		// A plain substring check skips the regex scan when .swf never appears.
		if (pageContent.indexOf(".swf") != -1) {
			while (matcher.find()) {
				String swfAddress = matcher.group();
				url.set(swfAddress);
				hostname = url.getHostname();
				if (VIDEO_HOSTS.contains(hostname)) {
					parseInfo.setVideoPage();
					return; 
				}
			}
		}
		
		String provider = parseInfo.getUrl().getHost();

		matcher = RE_VIDEO_DIV.matcher(pageContent);
		
		if (VIDEO_PROVIDERS.contains(provider) && matcher.find()) {
			parseInfo.setVideoPage();
		}
	}

}
