/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.message;

import cryptix.openpgp.PGPKeyBundle;
import cryptix.pki.KeyBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;

/** Encrypts a message with AES-256 to the encryption subkey of each recipient. */
public class EncryptedMessageBuilder {

	private Message contents;
	private final PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(
			new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256).setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()));

	public static EncryptedMessageBuilder getInstance(String format) throws NoSuchAlgorithmException {
		if (!"OpenPGP".equals(format)) throw new NoSuchAlgorithmException(format);
		return new EncryptedMessageBuilder();
	}

	public void init(Message contents) {
		this.contents = contents;
	}

	public void addRecipient(KeyBundle recipient) throws MessageException {
		PGPPublicKey key = ((PGPKeyBundle) recipient).getEncryptionKey();
		if (key == null) throw new MessageException("The bundle holds no encryption key");
		generator.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(key));
	}

	public Message build() throws MessageException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (OutputStream encrypted = generator.open(out, contents.encoded.length)) {
			encrypted.write(contents.encoded);
		} catch (IOException | PGPException e) {
			throw new MessageException("Encrypting failed: " + e.getMessage());
		}
		return new EncryptedMessage(out.toByteArray());
	}
}
