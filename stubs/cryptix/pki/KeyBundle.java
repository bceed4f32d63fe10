/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.pki;

import java.util.Iterator;

/** A key with its subkeys, certificates and secret keys. */
public abstract class KeyBundle {

	/** The certificates of the bundle's principal key. */
	public abstract Iterator getCertificates();
}
