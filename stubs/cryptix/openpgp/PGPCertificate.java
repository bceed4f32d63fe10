/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.openpgp;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.util.Date;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureSubpacketVector;

/** A certification of a user ID by a key: the key and its signature. */
public class PGPCertificate extends Certificate {

	final PGPPublicKey key;
	private final PGPSignature sig;

	public PGPCertificate(PGPPublicKey key, PGPSignature sig) {
		super("OpenPGP");
		this.key = key;
		this.sig = sig;
	}

	public long getIssuerKeyID() {
		return sig.getKeyID();
	}

	/** The key's creation time plus the validity this signature gives it; null when it never expires. */
	public Date getExpirationDate() throws CertificateParsingException {
		PGPSignatureSubpacketVector hashed = sig.getHashedSubPackets();
		long seconds = hashed == null ? 0 : hashed.getKeyExpirationTime();
		return seconds == 0 ? null : new Date(key.getCreationTime().getTime() + seconds * 1000);
	}

	public PublicKey getPublicKey() {
		return PGPKeyBundle.toJca(key);
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		try {
			return sig.getEncoded();
		} catch (IOException e) {
			throw new CertificateEncodingException(e.getMessage());
		}
	}

	public String toString() {
		return "OpenPGP certificate by key " + Long.toHexString(sig.getKeyID());
	}

	// the JDK's Certificate asks for these; the project does not call them
	public void verify(PublicKey key) {
		throw new UnsupportedOperationException("not used by the project");
	}

	public void verify(PublicKey key, String sigProvider) {
		throw new UnsupportedOperationException("not used by the project");
	}
}
