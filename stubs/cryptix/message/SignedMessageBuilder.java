/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.message;

import cryptix.openpgp.PGPKeyBundle;
import cryptix.pki.KeyBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;

/** Signs a literal message with the principal key of a bundle. */
public class SignedMessageBuilder {

	private LiteralMessage contents;
	private PGPPublicKey key;
	private PGPPrivateKey privateKey;

	public static SignedMessageBuilder getInstance(String format) throws NoSuchAlgorithmException {
		if (!"OpenPGP".equals(format)) throw new NoSuchAlgorithmException(format);
		return new SignedMessageBuilder();
	}

	public void init(Message contents) {
		this.contents = (LiteralMessage) contents;
	}

	public void addSigner(KeyBundle signer, char[] passphrase) throws UnrecoverableKeyException, MessageException {
		PGPKeyBundle bundle = (PGPKeyBundle) signer;
		key = bundle.getPrincipalKey();
		privateKey = key == null ? null : bundle.extractPrivateKey(key.getKeyID(), passphrase);
		if (privateKey == null) throw new MessageException("The bundle holds no secret signing key");
	}

	public Message build() throws MessageException {
		try {
			PGPSignatureGenerator gen = PGPKeyBundle.signer(key, PGPSignature.BINARY_DOCUMENT, privateKey);
			gen.update(contents.getData());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			gen.generateOnePassVersion(false).encode(out);
			out.write(contents.encoded);
			gen.generate().encode(out);
			return new SignedMessage(out.toByteArray());
		} catch (PGPException | IOException e) {
			throw new MessageException("Signing failed: " + e.getMessage());
		}
	}
}
