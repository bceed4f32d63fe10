/*
 * Checks PGPImpl and PGPHelper with key pairs made once in a shared temporary folder: one merchant
 * pair with an expiry date and one without it, both made through the generator's main, plus
 * gateway and other pairs that expire a day ahead. One message, signed by the merchant and
 * encrypted to the gateway, is built up front and reused. The tests cover the round trip, the
 * helper's Base64 wrapping, and the error code that starts the message for each refusal: wrong
 * passphrase, missing or past expiry, wrong recipient, wrong or missing signature, and unreadable
 * input.
 */
package com.lormeza.enets2.transaction.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lormeza.enets2.transaction.umapi.ChildJvm;
import com.lormeza.enets2.transaction.umapi.exceptions.TransactionException;
import com.lormeza.enets2.transaction.umapi.util.PGPHelper;

import cryptix.message.EncryptedMessageBuilder;
import cryptix.message.KeyBundleMessage;
import cryptix.message.LiteralMessageBuilder;
import cryptix.message.Message;
import cryptix.message.MessageFactory;
import cryptix.openpgp.PGPArmouredMessage;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

public class PGPImplTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static final String PASS = "Passw0rd!";
	private static final String TEXT = "<TxnReq><mid>1001</mid></TxnReq>";
	private static String dir;
	private static String message;

	@BeforeClass
	public static void makeKeys() throws Exception {
		dir = tmp.getRoot() + "/";
		String nextYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
		PGPKeyGenerator.main(new String[] { "Merchant", PASS, dir + "merchant", nextYear, "0", "1" });
		// Given only a name, a passphrase and a base path, main makes the key without an expiry
		// that the expiry test needs.
		PGPKeyGenerator.main(new String[] { "No Expiry", PASS, dir + "noexpiry" });
		Date expiry = new Date(System.currentTimeMillis() + 86400000L);
		PGPKeyGenerator.generateKey("Gateway", PASS, expiry, dir + "nets");
		PGPKeyGenerator.generateKey("Other", PASS, expiry, dir + "other");
		// Built once and shared; the tests only read it.
		message = PGPImpl.signAndEncrypt(TEXT, key("merchant-priv"), PASS, key("nets-pub"));
	}

	/**
	 * Opens a fresh stream on each call, so every PGP call reads the key from its start.
	 */
	private static InputStream key(String name) throws Exception {
		return new FileInputStream(dir + name + ".pgp.asc");
	}

	/**
	 * Codes are matched as message prefixes because TransactionException builds its message as
	 * code, space, error text, colon, detail; for example "-1106 Unable to Decrypt With PGP: ...".
	 */
	private static void assertFails(String code, ThrowingRunnable call) {
		TransactionException e = assertThrows(TransactionException.class, call);
		assertTrue(e.getMessage(), e.getMessage().startsWith(code));
	}

	@Test
	public void signsEncryptsDecryptsAndVerifies() throws Exception {
		assertTrue(message.startsWith("-----BEGIN PGP MESSAGE-----"));
		assertEquals(TEXT, PGPImpl.decryptAndVerify(message, key("nets-priv"), PASS, key("merchant-pub")));

		// decrypt alone returns the still-signed message, so verify can be tried with different
		// public keys; the wrong key gives false rather than an exception.
		Message signed = PGPImpl.decrypt(message, key("nets-priv"), PASS);
		assertTrue(PGPImpl.verify(signed, key("merchant-pub")));
		assertFalse(PGPImpl.verify(signed, key("other-pub")));
	}

	@Test
	public void helperSendsArmouredMessageAsBase64() throws Exception {
		String base64 = PGPHelper.signAndEncrypt(TEXT, key("merchant-priv"), PASS, key("nets-pub"));
		assertTrue(new String(java.util.Base64.getDecoder().decode(base64)).startsWith("-----BEGIN PGP MESSAGE-----"));
		assertEquals(TEXT, PGPHelper.decryptAndVerify(base64, key("nets-priv"), PASS, key("merchant-pub")));
	}

	@Test
	public void wrongPassphraseIsRefused() {
		// The wrong passphrase on the signing key gives -1104, and on the decrypting key gives
		// -1106.
		assertFails("-1104", () -> PGPImpl.signAndEncrypt(TEXT, key("merchant-priv"), "wrong", key("nets-pub")));
		assertFails("-1106", () -> PGPImpl.decryptAndVerify(message, key("nets-priv"), "wrong", key("merchant-pub")));
	}

	@Test
	public void keyWithoutExpiryOrExpiredIsRefused() throws Exception {
		// Here the signing key lacks an expiry; in the second case the recipient key has expired.
		assertFails("-1103 PGP Error: Certificate without expiry date",
				() -> PGPImpl.signAndEncrypt(TEXT, key("noexpiry-priv"), PASS, key("nets-pub")));
		// Two seconds of validity followed by a three-second sleep leaves the key expired when it
		// is used.
		PGPKeyGenerator.generateKey("Soon", PASS, new Date(System.currentTimeMillis() + 2000), dir + "soon");
		Thread.sleep(3000);
		assertFails("-1103 PGP Error: Certificate has expired",
				() -> PGPImpl.signAndEncrypt(TEXT, key("merchant-priv"), PASS, key("soon-pub")));
	}

	@Test
	public void messageForAnotherKeyIsNotDecrypted() {
		assertFails("-1106 Unable to Decrypt With PGP: Not encrypted to this key.",
				() -> PGPImpl.decryptAndVerify(message, key("other-priv"), PASS, key("merchant-pub")));
	}

	@Test
	public void signatureOfAnotherKeyOrNoneIsRefused() throws Exception {
		assertFails("-1107 Unable to Verify Signature With PGP: Signature verification failed.",
				() -> PGPImpl.decryptAndVerify(message, key("nets-priv"), PASS, key("other-pub")));

		// Builds a message encrypted to the gateway with no signature, bypassing PGPImpl, to reach
		// the "Message not signed" refusal.
		LiteralMessageBuilder literal = LiteralMessageBuilder.getInstance("OpenPGP");
		literal.init(TEXT);
		EncryptedMessageBuilder encrypted = EncryptedMessageBuilder.getInstance("OpenPGP");
		encrypted.init(literal.build());
		encrypted.addRecipient(((KeyBundleMessage) MessageFactory.getInstance("OpenPGP")
				.generateMessages(key("nets-pub")).iterator().next()).getKeyBundle());
		String unsigned = new String(new PGPArmouredMessage(encrypted.build()).getEncoded());
		assertFails("-1107 Unable to Verify Signature With PGP: Message not signed.",
				() -> PGPImpl.decryptAndVerify(unsigned, key("nets-priv"), PASS, key("merchant-pub")));
	}

	@Test
	public void unreadableMessageIsRefused() {
		assertFails("-1103 PGP Error: Reading message failed.",
				() -> PGPImpl.decryptAndVerify("not a message", key("nets-priv"), PASS, key("merchant-pub")));
	}

	@Test
	public void testProviderListsTheOpenPGPProvider() {
		// testProvider prints to System.out; the output must name CryptixOpenPGP and end with an
		// OPENPGP line.
		String out = ChildJvm.stdout(PGPImpl::testProvider);
		assertTrue(out, out.contains("CryptixOpenPGP") && out.endsWith("OPENPGP\n"));
	}
}
