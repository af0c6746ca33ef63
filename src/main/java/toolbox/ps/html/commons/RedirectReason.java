/*
 * Lists the kinds of redirect that a parsed page can be tagged with.
 */
package toolbox.ps.html.commons;

/**
 * 重定向类型定义<br>
 */
public enum RedirectReason
{
	SCRIPT, META, FRAME, EMPTY_INDEX, UNKNOWN;
}
