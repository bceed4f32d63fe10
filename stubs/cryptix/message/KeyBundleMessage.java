/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.message;

import cryptix.pki.KeyBundle;

/** A key block. */
public class KeyBundleMessage extends Message {

	private final KeyBundle bundle;

	KeyBundleMessage(byte[] encoded, KeyBundle bundle) {
		super(encoded);
		this.bundle = bundle;
	}

	public KeyBundle getKeyBundle() {
		return bundle;
	}
}
