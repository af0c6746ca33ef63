/* Replacement for the outside odis.conf.OdisLibConfig: locates the configuration folder. */
package odis.conf;

import java.io.File;

public class OdisLibConfig {

	/** The system property odis.conf.dir if set, else $ODIS_HOME/conf, else ./conf. */
	public static File getConfigDir() {
		String dir = System.getProperty("odis.conf.dir");
		if (dir != null) {
			return new File(dir);
		}
		String home = System.getenv("ODIS_HOME");
		return home != null ? new File(home, "conf") : new File("conf");
	}
}
