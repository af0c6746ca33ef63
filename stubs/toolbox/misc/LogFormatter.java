/* Replacement for the outside toolbox.misc.LogFormatter: hands out java.util.logging loggers. */
package toolbox.misc;

import java.util.logging.Logger;

public class LogFormatter {

	public static Logger getLogger(Class<?> clazz) {
		return Logger.getLogger(clazz.getName());
	}
}
