package ixrato.utility.downloadmanager;

/**
 * Thrown by a RetryPolicy when no retry is left.
 */
public class RetryError extends Exception {

	private static final long serialVersionUID = 1L;

	public RetryError(String message) {
		super(message);
	}
}
