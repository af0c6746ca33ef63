/* Replacement for the outside toolbox.misc.cli.Options: parses "-flag" and "-name value" options;
 * the other arguments are the remains. */
package toolbox.misc.cli;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Options {

	// Declared options: name -> whether it takes a value.
	private Map<String, Boolean> declared = new HashMap<String, Boolean>();
	// Options given: name -> value (null for a flag).
	private Map<String, String> given = new HashMap<String, String>();
	private String[] remains;

	/** Declares a flag. */
	public Options withOption(String name, String description) {
		declared.put(name, false);
		return this;
	}

	/** Declares an optional option taking the next argument as its value. */
	public Options withOption(String name, String argName, String description) {
		declared.put(name, true);
		return this;
	}

	/** Every option is optional here: getStringOpt gives null when it is absent. */
	public Options hasDefault() {
		return this;
	}

	public void parse(String[] args) throws OptionParseException {
		given.clear();
		List<String> rest = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.length() < 2 || arg.charAt(0) != '-') {
				rest.add(arg);
				continue;
			}
			String name = arg.substring(1);
			Boolean hasValue = declared.get(name);
			if (hasValue == null) {
				throw new OptionParseException("unknown option " + arg);
			}
			if (hasValue && ++i == args.length) {
				throw new OptionParseException("missing value for " + arg);
			}
			given.put(name, hasValue ? args[i] : null);
		}
		remains = rest.toArray(new String[rest.size()]);
	}

	public boolean isOptSet(String name) {
		return given.containsKey(name);
	}

	public String getStringOpt(String name) {
		return given.get(name);
	}

	public String[] getRemains() {
		return remains;
	}
}
