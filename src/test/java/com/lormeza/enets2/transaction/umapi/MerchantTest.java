/*
 * Tests the merchant API under the shipped NETSConfig.xml, where each message is the Base64 of its
 * XML. It covers forming requests and acknowledgements, refusing a request that cannot be made
 * into XML, unpacking responses and notifications, paying and querying through a gateway stub
 * started once on payURL's port, and the merchant kinds getInstance gives. request builds the
 * minimal request (merchant 1001, one customer attribute) that MerchantPgpCases reuses.
 */
package com.lormeza.enets2.transaction.umapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lormeza.enets2.transaction.umapi.data.CustomAttribute;
import com.lormeza.enets2.transaction.umapi.data.TxnAck;
import com.lormeza.enets2.transaction.umapi.data.TxnNotify;
import com.lormeza.enets2.transaction.umapi.data.TxnReq;
import com.lormeza.enets2.transaction.umapi.data.TxnRes;
import com.lormeza.enets2.transaction.util.HttpClient;

import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

/** The merchant API with the shipped NETSConfig.xml: Base64 messages, the gateway stand-in on payURL. */
public class MerchantTest {

	private final Merchant merchant = Merchant.getInstance(Merchant.MERCHANT_TYPE_CREDIT);

	@BeforeClass
	public static void startGateway() throws Exception {
		// The stub's port is read from payURL, so the config's URLs and the listening port cannot
		// disagree.
		gateway.PaymentGateway.main(new String[] { String.valueOf(new URL(NETSConfig.get("payURL")).getPort()) });
	}

	/**
	 * Package-private and static so MerchantPgpCases can build the same request.
	 */
	static TxnReq request(String merchantTxnRef) {
		TxnReq req = new TxnReq();
		req.setMid(Integer.valueOf(1001));
		req.setMerchantTxnRef(merchantTxnRef);
		CustomAttribute attribute = new CustomAttribute();
		attribute.setKey("customer");
		attribute.setValue("C-42");
		ArrayList attributes = new ArrayList();
		attributes.add(attribute);
		req.setCustomAttribute(attributes);
		return req;
	}

	/**
	 * Both helpers use the platform default charset, so encode followed by decode gives back the
	 * same text.
	 */
	private static String decode(String base64) {
		return new String(Base64.getDecoder().decode(base64));
	}

	private static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes());
	}

	@Test
	public void formsPayRequestAndAckAsBase64OfTheirXml() {
		String xml = decode(merchant.formPayReq(request("R-1")));
		assertTrue(xml, xml.contains("<TxnReq><mid>1001</mid>") && xml.contains("<merchant-txn-ref>R-1</merchant-txn-ref>")
				&& xml.contains("<custom-attribute><key>customer</key><value>C-42</value></custom-attribute>"));

		TxnAck ack = new TxnAck();
		ack.setNetsTxnRef("N-1");
		xml = decode(merchant.formAck(ack));
		assertTrue(xml, xml.contains("<TxnAck><nets-txn-ref>N-1</nets-txn-ref></TxnAck>"));
	}

	@Test
	public void undeflatableRequestGivesEmptyStringAndIsNotSent() {
		TxnReq req = request("R-2");
		// An Object among the attributes cannot be written by the mapping, so forming the request
		// fails.
		req.getCustomAttribute().add(new Object());
		assertEquals("", merchant.formPayReq(req));

		// The stub runs in this JVM, so its output is captured too; the check requires that it
		// never saw an unreadable request, which shows that the failed form was not posted.
		String gatewayOut = ChildJvm.stdout(() -> assertNull(merchant.doPayment(req)));
		assertFalse(gatewayOut, gatewayOut.contains("Unreadable payment request"));
	}

	@Test
	public void unpacksResponseAndNotification() throws Exception {
		TxnRes res = new TxnRes(Integer.valueOf(1001), "T01", "NM", "CC", "R-3", "N-3", "20261218", "0", "00", "ok");
		res.setCustomAttribute(request("R-3").getCustomAttribute());
		String xml = res.deflat();

		TxnRes back = merchant.unpackResponse(encode(xml));
		assertEquals("N-3", back.getNetsTxnRef());
		assertEquals(Integer.valueOf(1001), back.getMid());
		assertEquals("C-42", back.getCustomerAttribute("customer"));
		// A key that is not among the attributes gives an empty string, not null.
		assertEquals("", back.getCustomerAttribute("missing"));

		// Renaming TxnRes to TxnNotify makes the same XML a notification; the unrenamed response
		// is refused with null.
		TxnNotify notify = merchant.unpackNotification(encode(xml.replace("TxnRes>", "TxnNotify>")));
		assertEquals("R-3", notify.getMerchantTxnRef());
		assertNull("a response is no notification", merchant.unpackNotification(encode(xml)));
	}

	@Test
	public void undecodableResponseGivesNull() {
		assertNull(merchant.unpackResponse("%% not Base64 %%"));
		// Bad Base64 and truncated XML both give null rather than throwing.
		assertNull(merchant.unpackResponse(encode("<TxnRes><mid>")));
	}

	@Test
	public void paysAndQueriesThroughTheGateway() {
		TxnRes res = merchant.doPayment(request("R-4"));
		assertEquals("R-4", res.getMerchantTxnRef());
		// The stub answers a fresh payment with status NOT_PAID.
		assertEquals("NOT_PAID", res.getNetsTxnStatus());
		assertEquals("C-42", res.getCustomerAttribute("customer"));

		assertEquals(res.getNetsTxnDtm(), merchant.unpackResponse(merchant.queryTxnStatus(res.getNetsTxnRef())).getNetsTxnDtm());
		assertEquals(res.getNetsTxnRef(), merchant.unpackResponse(merchant.queryTxnStatus("1001", "R-4")).getNetsTxnRef());
		// An unknown reference gives an empty string, as HttpClient also does for a port with
		// nothing listening and for an unknown path.
		assertEquals("", merchant.queryTxnStatus("no-such-ref"));
		assertEquals("", HttpClient.sendAndReceive("http://localhost:1/pay", new HashMap()));
		assertEquals("", HttpClient.sendAndReceive(NETSConfig.get("payURL").replace("/pay", "/nothing"), new HashMap()));
	}

	@Test
	public void givesAMerchantOfEachKind() {
		assertTrue(Merchant.getInstance(Merchant.MERCHANT_TYPE_CREDIT) instanceof CreditMerchant);
		assertTrue(Merchant.getInstance(Merchant.MERCHANT_TYPE_DEBIT) instanceof DebitMerchant);
		assertTrue(Merchant.getInstance(Merchant.MERCHANT_TYPE_VACCT) instanceof VAcctMerchant);
		// A type constant without a merchant kind gives null.
		assertNull(Merchant.getInstance(7));
		// UMIDMerchant has its own getInstance, which takes no type.
		assertEquals(Integer.valueOf(1001), UMIDMerchant.getInstance().doPayment(request("R-5")).getMid());
	}
}
