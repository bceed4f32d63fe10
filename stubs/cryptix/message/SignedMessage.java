/*
 * Stand-in for the Cryptix OpenPGP API class of this name, which no registry serves: only the
 * members the project calls, doing the real OpenPGP work with Bouncy Castle.
 */
package cryptix.message;

import cryptix.openpgp.PGPKeyBundle;
import cryptix.pki.KeyBundle;

import java.io.IOException;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;

/** Literal data with a one-pass signature. */
public class SignedMessage extends Message {

	private final PGPOnePassSignature onePass;
	private final byte[] data;
	private final PGPSignature signature;

	SignedMessage(byte[] encoded) throws MessageException {
		super(encoded);
		try {
			BcPGPObjectFactory factory = new BcPGPObjectFactory(encoded);
			onePass = ((PGPOnePassSignatureList) factory.nextObject()).get(0);
			data = ((PGPLiteralData) factory.nextObject()).getInputStream().readAllBytes();
			signature = ((PGPSignatureList) factory.nextObject()).get(0);
		} catch (IOException | RuntimeException e) {
			throw new MessageException("Reading the signed message failed: " + e);
		}
	}

	/** True when the signature is good and made by a key of the bundle. */
	public boolean verify(KeyBundle signer) throws MessageException {
		PGPPublicKey key = ((PGPKeyBundle) signer).getPublicKey(onePass.getKeyID());
		if (key == null) return false;
		try {
			onePass.init(new BcPGPContentVerifierBuilderProvider(), key);
			onePass.update(data);
			return onePass.verify(signature);
		} catch (PGPException e) {
			throw new MessageException(e.getMessage());
		}
	}

	public Message getContents() throws MessageException {
		return LiteralMessage.of(data);
	}
}
