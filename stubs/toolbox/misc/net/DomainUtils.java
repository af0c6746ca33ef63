/* Replacement for the outside toolbox.misc.net.DomainUtils: registrable domains (via Guava) and TLD kinds. */
package toolbox.misc.net;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import com.google.common.net.InternetDomainName;

public class DomainUtils {

	private static final Set<String> GROUPS = new HashSet<String>(Arrays.asList("com", "net", "org", "edu",
			"gov", "mil", "int", "info", "biz", "name", "pro", "aero", "coop", "museum", "mobi", "asia", "tel",
			"travel", "jobs", "cat"));

	private static final Set<String> COUNTRIES = new HashSet<String>();
	static {
		for (String c : Locale.getISOCountries())
			COUNTRIES.add(c.toLowerCase());
		COUNTRIES.add("uk");
	}

	public static String getDomain(String host) {
		try {
			InternetDomainName d = InternetDomainName.from(host);
			if (d.isUnderPublicSuffix())
				return d.topPrivateDomain().toString();
		} catch (IllegalArgumentException e) {
		}
		return host;
	}

	public static boolean isGroup(String suffix) {
		return GROUPS.contains(suffix.toLowerCase());
	}

	public static boolean isCountry(String suffix) {
		return COUNTRIES.contains(suffix.toLowerCase());
	}
}
