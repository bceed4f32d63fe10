/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.openpgp.provider;

import java.security.Provider;

/** Serves the OpenPGP key pair generators, by Bouncy Castle's DSA and ElGamal generators. */
public class CryptixOpenPGP extends Provider {

	public CryptixOpenPGP() {
		super("CryptixOpenPGP", "1.0", "Stand-in for the Cryptix OpenPGP provider");
		put("KeyPairGenerator.OpenPGP/Signing/DSA", "org.bouncycastle.jcajce.provider.asymmetric.dsa.KeyPairGeneratorSpi");
		put("KeyPairGenerator.OpenPGP/Encryption/ElGamal", "org.bouncycastle.jcajce.provider.asymmetric.elgamal.KeyPairGeneratorSpi");
		put("MessageFactory.OpenPGP", "cryptix.message.MessageFactory");
	}
}
