/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.pki;

import cryptix.openpgp.PGPPrincipal;

import java.security.NoSuchAlgorithmException;
import java.security.Principal;

public class PrincipalBuilder {

	public static PrincipalBuilder getInstance(String type) throws NoSuchAlgorithmException {
		if (!"OpenPGP/UserID".equals(type)) throw new NoSuchAlgorithmException(type);
		return new PrincipalBuilder();
	}

	/** An OpenPGP user ID. */
	public Principal build(String userId) throws PrincipalException {
		return new PGPPrincipal(userId);
	}
}
