/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.message;

import cryptix.openpgp.PGPKeyBundle;
import cryptix.pki.KeyBundle;

import java.io.IOException;
import java.security.UnrecoverableKeyException;

import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;

/** A message encrypted to public keys. */
public class EncryptedMessage extends Message {

	EncryptedMessage(byte[] encoded) {
		super(encoded);
	}

	/** Decrypts with the bundle's secret key that the message is encrypted to. */
	public Message decrypt(KeyBundle recipient, char[] passphrase)
			throws NotEncryptedToParameterException, UnrecoverableKeyException, MessageException {
		try {
			for (PGPEncryptedData data : (PGPEncryptedDataList) new BcPGPObjectFactory(encoded).nextObject()) {
				if (!(data instanceof PGPPublicKeyEncryptedData)) continue;
				PGPPublicKeyEncryptedData pked = (PGPPublicKeyEncryptedData) data;
				PGPPrivateKey key = ((PGPKeyBundle) recipient).extractPrivateKey(pked.getKeyID(), passphrase);
				if (key == null) continue;
				byte[] clear = pked.getDataStream(new BcPublicKeyDataDecryptorFactory(key)).readAllBytes();
				if (pked.isIntegrityProtected() && !pked.verify()) throw new MessageException("The message was modified");
				return parse(clear);
			}
		} catch (IOException | PGPException e) {
			throw new MessageException("Decrypting failed: " + e.getMessage());
		}
		throw new NotEncryptedToParameterException("The message is not encrypted to this key bundle");
	}
}
