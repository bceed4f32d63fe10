/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.message;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

public class LiteralMessageBuilder {

	private String contents;

	public static LiteralMessageBuilder getInstance(String format) throws NoSuchAlgorithmException {
		if (!"OpenPGP".equals(format)) throw new NoSuchAlgorithmException(format);
		return new LiteralMessageBuilder();
	}

	public void init(String contents) {
		this.contents = contents;
	}

	public Message build() throws MessageException {
		return LiteralMessage.of(contents.getBytes(StandardCharsets.UTF_8));
	}
}
