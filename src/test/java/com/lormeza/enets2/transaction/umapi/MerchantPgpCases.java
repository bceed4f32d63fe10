/*
 * Runs the merchant API with PGP on, against a gateway stub on port 8090, and checks paying,
 * querying, acknowledging, unpacking a notification and a wrong key password. It relies on the
 * NETSConfig.xml that MerchantPgpModeTest writes: setup takes the key folder from merchPrivKey,
 * makes a merchant and a gateway key pair there, then starts the gateway. It has to run in a JVM
 * of its own because NETSConfig is read once per JVM.
 */
package com.lormeza.enets2.transaction.umapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lormeza.enets2.transaction.umapi.data.TxnAck;
import com.lormeza.enets2.transaction.umapi.data.TxnRes;
import com.lormeza.enets2.transaction.umapi.util.PGPHelper;
import com.lormeza.enets2.transaction.util.PGPKeyGenerator;

import cryptix.jce.provider.CryptixCrypto;
import cryptix.openpgp.provider.CryptixOpenPGP;

import java.io.FileInputStream;
import java.security.Security;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** Merchant with usePGP true; run by MerchantPgpModeTest with its own NETSConfig.xml. */
public class MerchantPgpCases {

	/**
	 * Must equal the merchKeyPass that MerchantPgpModeTest writes, since the merchant reads its
	 * key password from the config.
	 */
	static final String MERCHANT_PASS = "Merch@nt1";
	static final String GATEWAY_PASS = "G@teway1";
	private static String dir;

	private final Merchant merchant = Merchant.getInstance(Merchant.MERCHANT_TYPE_CREDIT);

	@BeforeClass
	public static void makeKeysAndStartGateway() throws Exception {
		// Registers the Cryptix JCE and OpenPGP providers with the JVM before any key is made.
		Security.addProvider(new CryptixCrypto());
		Security.addProvider(new CryptixOpenPGP());
		// Strips the file name from the configured merchant key path; the generator adds
		// -priv.pgp.asc and -pub.pgp.asc to each base name, so dir + "merchant" yields exactly the
		// paths the config names.
		dir = NETSConfig.get("merchPrivKey").replace("/merchant-priv.pgp.asc", "/");
		// The keys expire 86400000 ms, one day, ahead, because PGPImplTest shows that keys without
		// an expiry, or already expired, are refused.
		Date expiry = new Date(System.currentTimeMillis() + 86400000L);
		PGPKeyGenerator.generateKey("Merchant", MERCHANT_PASS, expiry, dir + "merchant");
		PGPKeyGenerator.generateKey("Gateway", GATEWAY_PASS, expiry, dir + "nets");
		// The gateway stub gets its port, its own private key and password, and the merchant's
		// public key.
		gateway.PaymentGateway.main(new String[] { "8090", dir + "nets-priv.pgp.asc", GATEWAY_PASS, dir + "merchant-pub.pgp.asc" });
	}

	/** As the gateway sends it: signed with its key, encrypted to the merchant's. */
	private static String fromGateway(String xml) throws Exception {
		// Builds a message the way the merchant expects one from the gateway, signed with the
		// gateway key and encrypted to the merchant key.
		return PGPHelper.signAndEncrypt(xml, new FileInputStream(dir + "nets-priv.pgp.asc"), GATEWAY_PASS,
				new FileInputStream(dir + "merchant-pub.pgp.asc"));
	}

	@Test
	public void paysAndQueriesThroughTheGateway() {
		TxnRes res = merchant.doPayment(MerchantTest.request("P-1"));
		assertEquals("P-1", res.getMerchantTxnRef());
		assertEquals("C-42", res.getCustomerAttribute("customer"));
		assertEquals(res.getNetsTxnDtm(), merchant.unpackResponse(merchant.queryTxnStatus(res.getNetsTxnRef())).getNetsTxnDtm());
		assertEquals(res.getNetsTxnRef(), merchant.unpackResponse(merchant.queryTxnStatus("1001", "P-1")).getNetsTxnRef());
	}

	@Test
	public void formsAckThatOnlyTheGatewayReads() throws Exception {
		TxnAck ack = new TxnAck();
		ack.setNetsTxnRef("N-1");
		String message = merchant.formAck(ack);
		String xml = PGPHelper.decryptAndVerify(message, new FileInputStream(dir + "nets-priv.pgp.asc"), GATEWAY_PASS,
				new FileInputStream(dir + "merchant-pub.pgp.asc"));
		assertTrue(xml, xml.contains("<nets-txn-ref>N-1</nets-txn-ref>"));
		// The acknowledgement is encrypted to the gateway's key, so the merchant cannot decrypt
		// its own message and gets null.
		assertNull("not encrypted to the merchant", merchant.unpackResponse(message));
	}

	@Test
	public void unpacksNotificationFromTheGateway() throws Exception {
		TxnRes res = new TxnRes(Integer.valueOf(1001), "T01", "NM", "CC", "P-2", "N-2", "20261218", "0", "00", "ok");
		// Renaming the root element turns a serialized response into notification XML.
		String xml = res.deflat().replace("TxnRes>", "TxnNotify>");
		assertEquals("N-2", merchant.unpackNotification(fromGateway(xml)).getNetsTxnRef());
	}

	@Test
	public void keyPasswordOverridesTheConfiguredOne() {
		// A password set here must override merchKeyPass: signing then fails, formPayReq gives an
		// empty string and doPayment gives null.
		merchant.setKeyPassword("wrong");
		assertEquals("", merchant.formPayReq(MerchantTest.request("P-3")));
		assertNull(merchant.doPayment(MerchantTest.request("P-3")));
	}
}
