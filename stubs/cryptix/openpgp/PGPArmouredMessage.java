/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.openpgp;

import cryptix.message.Message;
import cryptix.message.MessageException;
import cryptix.pki.KeyBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.bcpg.ArmoredOutputStream;

/** A message or key bundle in ASCII armour; the armour header follows the first packet. */
public class PGPArmouredMessage {

	private final byte[] binary;

	public PGPArmouredMessage(Message message) {
		binary = message.getEncoded();
	}

	public PGPArmouredMessage(KeyBundle bundle) throws MessageException {
		binary = ((PGPKeyBundle) bundle).getEncoded();
	}

	public byte[] getEncoded() throws MessageException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ArmoredOutputStream armour = new ArmoredOutputStream(out)) {
			armour.write(binary);
		} catch (IOException e) {
			throw new MessageException(e.getMessage());
		}
		return out.toByteArray();
	}
}
