/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.openpgp;

import cryptix.message.MessageException;
import cryptix.pki.KeyBundle;
import cryptix.pki.KeyBundleException;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.interfaces.DSAPublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyPacket;
import org.bouncycastle.bcpg.PublicSubkeyPacket;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.bcpg.sig.KeyFlags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPKeyRing;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyConverter;

/**
 * An OpenPGP key bundle: the principal key with its certificates, its subkeys, and the secret
 * keys protected by a passphrase when it is a private bundle.
 */
public class PGPKeyBundle extends KeyBundle {

	private static final JcaPGPKeyConverter CONVERTER = new JcaPGPKeyConverter().setProvider(new BouncyCastleProvider());
	// a JCA key keeps one OpenPGP form, so that its creation time and key ID stay the same
	private static final Map<PublicKey, PGPPublicKey> CONVERTED = Collections.synchronizedMap(new WeakHashMap<>());

	private final List<PGPPublicKey> keys = new ArrayList<>();
	private final List<PGPSecretKey> secrets = new ArrayList<>();

	public PGPKeyBundle() {
	}

	/** The bundle of a key ring read from a message. */
	public PGPKeyBundle(PGPKeyRing ring) {
		ring.getPublicKeys().forEachRemaining(keys::add);
		if (ring instanceof PGPSecretKeyRing) ((PGPSecretKeyRing) ring).getSecretKeys().forEachRemaining(secrets::add);
	}

	public void addCertificate(Certificate cert) throws KeyBundleException {
		if (!keys.isEmpty()) throw new KeyBundleException("The bundle already holds its principal key");
		keys.add(((PGPCertificate) cert).key);
	}

	public void addPrivateKey(PrivateKey key, PublicKey pub, char[] passphrase, SecureRandom sr) throws KeyBundleException {
		addSecretKey(key, pub, passphrase, sr);
	}

	public void addPrivateSubKey(PrivateKey key, PublicKey pub, char[] passphrase, SecureRandom sr) throws KeyBundleException {
		addSecretKey(key, pub, passphrase, sr);
	}

	/** Adds an encryption subkey, bound to the principal key by a signature of its private key. */
	public void addPublicSubKey(PublicKey subkey, PrivateKey signer) throws KeyBundleException {
		try {
			PGPPublicKey primary = keys.get(0), sub = convert(subkey);
			PGPSignatureGenerator gen = signer(primary, PGPSignature.SUBKEY_BINDING, convert(primary, signer));
			PGPSignatureSubpacketGenerator hashed = new PGPSignatureSubpacketGenerator();
			hashed.setKeyFlags(false, KeyFlags.ENCRYPT_COMMS | KeyFlags.ENCRYPT_STORAGE);
			gen.setHashedSubpackets(hashed.generate());
			keys.add(PGPPublicKey.addCertification(sub, gen.generateCertification(primary, sub)));
		} catch (PGPException | IndexOutOfBoundsException e) {
			throw new KeyBundleException("Binding the subkey failed: " + e.getMessage());
		}
	}

	/** Adds the subkey as the other bundle holds it, with its binding signature. */
	public void addPublicSubKey(PublicKey subkey, KeyBundle from) throws KeyBundleException {
		PGPPublicKey sub;
		try {
			sub = ((PGPKeyBundle) from).getPublicKey(convert(subkey).getKeyID());
		} catch (PGPException e) {
			throw new KeyBundleException(e.getMessage());
		}
		if (sub == null) throw new KeyBundleException("The other bundle does not hold the subkey");
		keys.add(sub);
	}

	public Iterator getPublicKeys() {
		List<PublicKey> list = new ArrayList<>();
		for (PGPPublicKey key : keys) list.add(toJca(key));
		return list.iterator();
	}

	public PrivateKey getPrivateKey(PublicKey pub, char[] passphrase) throws UnrecoverableKeyException {
		try {
			PGPPrivateKey key = extractPrivateKey(convert(pub).getKeyID(), passphrase);
			if (key == null) throw new UnrecoverableKeyException("The bundle holds no secret key for this key");
			return CONVERTER.getPrivateKey(key);
		} catch (PGPException e) {
			throw new UnrecoverableKeyException(e.getMessage());
		}
	}

	public Iterator getCertificates() {
		List<PGPCertificate> certs = new ArrayList<>();
		if (!keys.isEmpty()) {
			for (Iterator<PGPSignature> it = keys.get(0).getSignatures(); it.hasNext();) {
				PGPSignature sig = it.next();
				if (sig.isCertification()) certs.add(new PGPCertificate(keys.get(0), sig));
			}
		}
		return certs.iterator();
	}

	// ---- used by the other stand-in classes

	/** The OpenPGP form of a JCA key: a DSA signing key, else an ElGamal encryption subkey. */
	public static PGPPublicKey convert(PublicKey key) throws PGPException {
		synchronized (CONVERTED) {
			PGPPublicKey pgp = CONVERTED.get(key);
			if (pgp == null) {
				if (key instanceof DSAPublicKey) {
					pgp = CONVERTER.getPGPPublicKey(PublicKeyAlgorithmTags.DSA, key, new Date());
				} else {
					PublicKeyPacket p = CONVERTER.getPGPPublicKey(PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT, key, new Date()).getPublicKeyPacket();
					pgp = new PGPPublicKey(new PublicSubkeyPacket(p.getAlgorithm(), p.getTime(), p.getKey()), new BcKeyFingerprintCalculator());
				}
				CONVERTED.put(key, pgp);
			}
			return pgp;
		}
	}

	public static PGPPrivateKey convert(PGPPublicKey pub, PrivateKey key) throws PGPException {
		return CONVERTER.getPGPPrivateKey(pub, key);
	}

	/** A generator of the signature type by the key, with SHA-256. */
	public static PGPSignatureGenerator signer(PGPPublicKey key, int signatureType, PGPPrivateKey privateKey) throws PGPException {
		PGPSignatureGenerator gen = new PGPSignatureGenerator(new BcPGPContentSignerBuilder(key.getAlgorithm(), HashAlgorithmTags.SHA256), key);
		gen.init(signatureType, privateKey);
		return gen;
	}

	static PublicKey toJca(PGPPublicKey key) {
		try {
			PublicKey jca = CONVERTER.getPublicKey(key);
			CONVERTED.put(jca, key);
			return jca;
		} catch (PGPException e) {
			throw new IllegalStateException(e);
		}
	}

	public PGPPublicKey getPublicKey(long keyID) {
		for (PGPPublicKey key : keys) if (key.getKeyID() == keyID) return key;
		return null;
	}

	public PGPPublicKey getPrincipalKey() {
		return keys.isEmpty() ? null : keys.get(0);
	}

	public PGPPublicKey getEncryptionKey() {
		for (PGPPublicKey key : keys) if (key.isEncryptionKey()) return key;
		return null;
	}

	/** The private key of that key ID, null when the bundle holds no such secret key. */
	public PGPPrivateKey extractPrivateKey(long keyID, char[] passphrase) throws UnrecoverableKeyException {
		for (PGPSecretKey secret : secrets) {
			if (secret.getKeyID() != keyID) continue;
			try {
				return secret.extractPrivateKey(new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(passphrase));
			} catch (PGPException e) {
				throw new UnrecoverableKeyException("Incorrect passphrase");
			}
		}
		return null;
	}

	/** The binary key ring: the secret one when the bundle holds secret keys. */
	public byte[] getEncoded() throws MessageException {
		try {
			return secrets.isEmpty() ? new PGPPublicKeyRing(keys).getEncoded() : new PGPSecretKeyRing(secrets).getEncoded();
		} catch (IOException | IllegalArgumentException e) {
			throw new MessageException("Encoding the key bundle failed: " + e.getMessage());
		}
	}

	private void addSecretKey(PrivateKey key, PublicKey pub, char[] passphrase, SecureRandom sr) throws KeyBundleException {
		try {
			PGPPublicKey pgp = getPublicKey(convert(pub).getKeyID());
			if (pgp == null) throw new KeyBundleException("The bundle does not hold the public key");
			PGPDigestCalculator sha1 = new BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1);
			secrets.add(new PGPSecretKey(convert(pgp, key), pgp, sha1, pgp == keys.get(0),
					new BcPBESecretKeyEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256, sha1).setSecureRandom(sr).build(passphrase)));
		} catch (PGPException e) {
			throw new KeyBundleException("Adding the secret key failed: " + e.getMessage());
		}
	}
}
