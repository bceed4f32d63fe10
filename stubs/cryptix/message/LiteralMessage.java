/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;

/** A literal data packet. */
public class LiteralMessage extends Message {

	LiteralMessage(byte[] encoded) {
		super(encoded);
	}

	static LiteralMessage of(byte[] data) throws MessageException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (OutputStream literal = new PGPLiteralDataGenerator().open(out, PGPLiteralData.UTF8, "", data.length, new Date())) {
			literal.write(data);
		} catch (IOException e) {
			throw new MessageException(e.getMessage());
		}
		return new LiteralMessage(out.toByteArray());
	}

	byte[] getData() throws MessageException {
		try {
			return ((PGPLiteralData) new BcPGPObjectFactory(encoded).nextObject()).getInputStream().readAllBytes();
		} catch (IOException e) {
			throw new MessageException(e.getMessage());
		}
	}

	public String getTextData() throws MessageException {
		return new String(getData(), StandardCharsets.UTF_8);
	}
}
