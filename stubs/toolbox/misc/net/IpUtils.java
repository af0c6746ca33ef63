/* Replacement for the outside toolbox.misc.net.IpUtils: recognises dotted-quad IPv4 addresses. */
package toolbox.misc.net;

import java.util.regex.Pattern;

public class IpUtils {

	private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(?!$)|$)){4}");

	public static boolean isIPv4(String s) {
		return IPV4.matcher(s).matches();
	}
}
