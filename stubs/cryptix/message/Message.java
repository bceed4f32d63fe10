/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.message;

import cryptix.openpgp.PGPKeyBundle;

import java.io.IOException;

import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPKeyRing;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;

/** An OpenPGP message, held as its binary packets. */
public abstract class Message {

	final byte[] encoded;

	Message(byte[] encoded) {
		this.encoded = encoded;
	}

	/** The binary OpenPGP packets of the message. */
	public byte[] getEncoded() {
		return encoded.clone();
	}

	/** The message that the packets hold, by the kind of their first packet. */
	static Message parse(byte[] data) throws MessageException {
		Object first;
		try {
			first = new BcPGPObjectFactory(data).nextObject();
		} catch (IOException | RuntimeException e) {
			throw new MessageException("Not an OpenPGP message: " + e.getMessage());
		}
		if (first instanceof PGPEncryptedDataList) return new EncryptedMessage(data);
		if (first instanceof PGPOnePassSignatureList) return new SignedMessage(data);
		if (first instanceof PGPLiteralData) return new LiteralMessage(data);
		if (first instanceof PGPKeyRing) return new KeyBundleMessage(data, new PGPKeyBundle((PGPKeyRing) first));
		throw new MessageException("Not an OpenPGP message or key block");
	}
}
