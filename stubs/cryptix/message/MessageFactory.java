/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.message;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Collections;

import org.bouncycastle.openpgp.PGPUtil;

public class MessageFactory {

	public static MessageFactory getInstance(String format) throws NoSuchAlgorithmException {
		if (!"OpenPGP".equals(format)) throw new NoSuchAlgorithmException(format);
		return new MessageFactory();
	}

	/** Reads an armoured or binary key block or message. */
	public Collection generateMessages(InputStream in) throws IOException, MessageException {
		return Collections.singletonList(Message.parse(PGPUtil.getDecoderStream(in).readAllBytes()));
	}
}
