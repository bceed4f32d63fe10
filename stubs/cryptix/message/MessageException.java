/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.message;

public class MessageException extends Exception {

	public MessageException(String message) {
		super(message);
	}
}
