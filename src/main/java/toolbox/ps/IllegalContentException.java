package toolbox.ps;

/**
 * Thrown when a page's content cannot be parsed as HTML.
 */
public class IllegalContentException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalContentException() {
		super();
	}

	public IllegalContentException(String message) {
		super(message);
	}

	public IllegalContentException(String message, Throwable cause) {
		super(message, cause);
	}
}
