/* Replacement for the outside odis.conf.ConfigUtils: loads XML configuration files. */
package odis.conf;

import java.io.File;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;

public class ConfigUtils {

	/** Loads dir/name for each name (commas in values kept); several files are combined, the
	 *  first one given winning. A missing or bad file throws. */
	public static Configuration parseXmlConfig(File dir, String[] fileNames) throws ConfigurationException {
		CompositeConfiguration all = new CompositeConfiguration();
		for (String name : fileNames) {
			XMLConfiguration config = new XMLConfiguration();
			config.setDelimiterParsingDisabled(true);
			config.load(new File(dir, name));
			if (fileNames.length == 1) {
				return config;
			}
			all.addConfiguration(config);
		}
		return all;
	}
}
