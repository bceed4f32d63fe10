/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.pki;

import cryptix.openpgp.PGPKeyBundle;

import java.security.NoSuchAlgorithmException;

public class KeyBundleFactory {

	public static KeyBundleFactory getInstance(String format) throws NoSuchAlgorithmException {
		if (!"OpenPGP".equals(format)) throw new NoSuchAlgorithmException(format);
		return new KeyBundleFactory();
	}

	public KeyBundle generateEmptyKeyBundle() {
		return new PGPKeyBundle();
	}
}
