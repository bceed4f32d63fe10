/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.openpgp;

import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;

import org.bouncycastle.bcpg.sig.KeyFlags;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketVector;

/** The parameters of a self certificate, as CertificateBuilder takes them. */
public class PGPCertificateParameterBuilder implements AlgorithmParameterSpec {

	private final long issuerKeyID;
	private PGPPrincipal issuerUserID;
	private Date expirationDate;

	public PGPCertificateParameterBuilder(long issuerKeyID) {
		this.issuerKeyID = issuerKeyID;
	}

	public void setIssuerUserID(PGPPrincipal issuerUserID) {
		this.issuerUserID = issuerUserID;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public AlgorithmParameterSpec build() {
		return this;
	}

	/** The hashed subpackets of a self signature on the key; the expiration date is stored after its creation. */
	public PGPSignatureSubpacketVector subpackets(PGPPublicKey key) throws CertificateException {
		PGPSignatureSubpacketGenerator gen = new PGPSignatureSubpacketGenerator();
		gen.setIssuerKeyID(false, issuerKeyID);
		gen.setKeyFlags(false, KeyFlags.CERTIFY_OTHER | KeyFlags.SIGN_DATA);
		if (issuerUserID != null) gen.setSignerUserID(false, issuerUserID.getName());
		if (expirationDate != null) {
			long seconds = (expirationDate.getTime() - key.getCreationTime().getTime()) / 1000;
			if (seconds <= 0) throw new CertificateException("The expiration date is not after the key's creation");
			gen.setKeyExpirationTime(false, seconds);
		}
		return gen.generate();
	}
}
