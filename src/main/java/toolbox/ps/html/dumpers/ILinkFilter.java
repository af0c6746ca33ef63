/*
 * Decides per link, from its normalized href and anchor text, whether a dumper keeps it.
 */
package toolbox.ps.html.dumpers;

public interface ILinkFilter {

	boolean acceptLink(String href, String anchor);

}
