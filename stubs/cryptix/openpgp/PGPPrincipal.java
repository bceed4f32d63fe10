/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.openpgp;

import java.security.Principal;

/** An OpenPGP user ID. */
public class PGPPrincipal implements Principal {

	private final String userId;

	public PGPPrincipal(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return userId;
	}
}
