/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.pki;

import cryptix.openpgp.PGPCertificate;
import cryptix.openpgp.PGPCertificateParameterBuilder;
import cryptix.openpgp.PGPKeyBundle;

import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;

/** Builds "OpenPGP/Self" certificates: a user ID certified by its own key. */
public class CertificateBuilder {

	public static CertificateBuilder getInstance(String type) throws NoSuchAlgorithmException {
		if (!"OpenPGP/Self".equals(type)) throw new NoSuchAlgorithmException(type);
		return new CertificateBuilder();
	}

	public Certificate build(PublicKey subjectKey, Principal subject, PrivateKey issuerKey, SecureRandom sr)
			throws CertificateException {
		return build(subjectKey, subject, issuerKey, sr, null);
	}

	/** @param params what PGPCertificateParameterBuilder.build() gives, or null */
	public Certificate build(PublicKey subjectKey, Principal subject, PrivateKey issuerKey, SecureRandom sr,
			AlgorithmParameterSpec params) throws CertificateException {
		try {
			PGPPublicKey key = PGPKeyBundle.convert(subjectKey);
			PGPCertificateParameterBuilder p = params != null ? (PGPCertificateParameterBuilder) params
					: new PGPCertificateParameterBuilder(key.getKeyID());
			PGPSignatureGenerator gen = PGPKeyBundle.signer(key, PGPSignature.POSITIVE_CERTIFICATION, PGPKeyBundle.convert(key, issuerKey));
			gen.setHashedSubpackets(p.subpackets(key));
			PGPSignature sig = gen.generateCertification(subject.getName(), key);
			return new PGPCertificate(PGPPublicKey.addCertification(key, subject.getName(), sig), sig);
		} catch (PGPException e) {
			throw new CertificateException(e.getMessage());
		}
	}
}
