/* Replacement for the outside toolbox.misc.cli.OptionParseException: a bad command line. */
package toolbox.misc.cli;

public class OptionParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public OptionParseException(String message) {
		super(message);
	}
}
