/*
 * Gives each page scope a fixed integer code, held in val, from 0 to 23, with -1 for
 * INVALID_SCOPE. The static helpers take a raw int code rather than a constant and test it against
 * fixed groups of scopes; toString(int) turns a code back into its constant name.
 */
package toolbox.ps.html.commons;

/**
 * 网页 Scope type<br>
 * {@link ScopeType#isManuallySet(int)}<br>
 * {@link ScopeType#isAccessible(int)}
 * 
 */
public enum ScopeType
{
	// 使用显式的数值保存，而不是 ordinal
	NORMAL_SCOPE(0), 
	SEARCH_RESULT_SCOPE(1), 
	BLOG_SCOPE(2), 
	BBS_SCOPE(3), 
	NEWS_SCOPE(4),
	/** 列表页 */
	HUB_SCOPE(5), 
	FRIEND_LINK_SCOPE(6), 
	GUEST_BOOK_SCOPE(7), 
	LOGIN_SCOPE(8), 
	NEWS_INDEX_SCOPE(9), 
	DAILY_INFO_SCOPE(10), 
	BBS_BOARD_SCOPE(11), 
	BBS_POST_SCOPE(12), 
	BBS_DIGESTLIST_SCPOE(13), 
	BBS_DIGEST_SCOPE(14), 
	VIDEO_SCOPE(15), 
	BBS_HOME_SCOPE(16), 
	BBS_INVALID_SCOPE(17), 
	NEWS_SPECIAL_SCOPE(18),
	DOWNLOAD_SCOPE(19),
	WEATHER_SCOPE(20),
	QUOTEPRICE_SCOPE(21),
	STOCK_SCOPE(22),
	INDIVIDUAL_INFORMATION_SCOPE(23),
	INVALID_SCOPE(-1);

	private int val;

	private ScopeType(int val)
	{
		this.val = val;
	}

	/**
	 * True only for codes 9 and 10.
	 */
	public static boolean isManuallySet(int val)
	{
		return val == NEWS_INDEX_SCOPE.val || val == DAILY_INFO_SCOPE.val;
	}

	public static boolean isAccessible(int val)
	{
		return val == BBS_SCOPE.val || val == BLOG_SCOPE.val
				|| val == GUEST_BOOK_SCOPE.val;
	}

	/** 是否是BBS页面 */
	public static boolean isBBSPage(int val)
	{
		return val == BBS_SCOPE.val || val == BBS_BOARD_SCOPE.val
				|| val == BBS_POST_SCOPE.val
				|| val == BBS_DIGESTLIST_SCPOE.val
				|| val == BBS_DIGEST_SCOPE.val || val == BBS_HOME_SCOPE.val
				|| val == BBS_INVALID_SCOPE.val;
	}
	/** 是否是 BBS 版面、帖子、首页或无效页面 */
	public static boolean isBbsUrlUtilsSet(int val)
	{
		// A four-code subset of isBBSPage that leaves out BBS_SCOPE and both digest scopes.
		return val == BBS_BOARD_SCOPE.val || val == BBS_POST_SCOPE.val
				|| val == BBS_HOME_SCOPE.val || val == BBS_INVALID_SCOPE.val;
	}

	/**
	 * Scans values() in turn; an unknown code such as 99 gives "Illegal-Scope-Type", while -1
	 * gives "INVALID_SCOPE".
	 */
	public static String toString(int val)
	{
		for (ScopeType type : values())
		{
			if (type.val == val)
				return type.name();
		}
		return "Illegal-Scope-Type";
	}

	public int val()
	{
		return val;
	}
}
