/* Replacement for the outside odis.serialize.lib.Url: holds a URL and gives its lower-case host. */
package odis.serialize.lib;

import toolbox.misc.net.UrlUtils;

public class Url {

	private String host = "";

	public void set(String url) {
		host = UrlUtils.getHostFromUrl(url);
	}

	public String getHostname() {
		return host;
	}
}
