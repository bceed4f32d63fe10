/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.jce.provider;

import java.security.Provider;

/** Registers under the name the project looks up; the cryptography is Bouncy Castle's. */
public class CryptixCrypto extends Provider {

	public CryptixCrypto() {
		super("CryptixCrypto", "1.0", "Stand-in for the Cryptix JCE provider");
	}
}
