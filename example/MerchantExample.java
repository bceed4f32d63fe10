/*
 * The merchant library's example: pays, queries and acknowledges one transaction with the gateway
 * that NETSConfig.xml names (the stand-in of stubs/gateway when run as the README says).
 */
import com.lormeza.enets2.transaction.umapi.Merchant;
import com.lormeza.enets2.transaction.umapi.NETSConfig;
import com.lormeza.enets2.transaction.umapi.data.CustomAttribute;
import com.lormeza.enets2.transaction.umapi.data.TxnAck;
import com.lormeza.enets2.transaction.umapi.data.TxnReq;
import com.lormeza.enets2.transaction.umapi.data.TxnRes;

import java.util.ArrayList;

/**
 * getInstance picks the merchant kind by its type constant; the tests show it gives null for an
 * unknown constant such as 7, which would make the first call below throw.
 */
public class MerchantExample {

	public static void main(String[] args) {
		Merchant merchant = Merchant.getInstance(Merchant.MERCHANT_TYPE_CREDIT);

		TxnReq req = new TxnReq();
		req.setMid(Integer.valueOf(1001));
		req.setTid("T01");
		req.setPaymentMode("CC");
		// The current time in milliseconds makes the reference differ between runs of the example.
		req.setMerchantTxnRef("ORDER-" + System.currentTimeMillis());
		req.setMerchantCertId("cert01");
		CustomAttribute attribute = new CustomAttribute();
		attribute.setKey("customer");
		attribute.setValue("C-42");
		// The list is raw because setCustomAttribute takes a raw ArrayList; its elements must be
		// CustomAttribute objects, since the tests show another element type makes formPayReq give
		// an empty string.
		ArrayList attributes = new ArrayList();
		attributes.add(attribute);
		req.setCustomAttribute(attributes);

		TxnRes res = merchant.doPayment(req);
		// Every later step reads fields of res, so a null result has to end the run here.
		if (res == null) {
			System.out.println("No answer from the gateway at " + NETSConfig.get("payURL"));
			return;
		}
		print("Payment", res);
		// queryTxnStatus returns the gateway's encoded answer as text, not a TxnRes, so each query
		// passes through unpackResponse, whose result print accepts even when null.
		print("Query by NETS reference", merchant.unpackResponse(merchant.queryTxnStatus(res.getNetsTxnRef())));
		print("Query by merchant reference",
				merchant.unpackResponse(merchant.queryTxnStatus(String.valueOf(res.getMid()), res.getMerchantTxnRef())));

		TxnAck ack = new TxnAck();
		ack.setMid(res.getMid());
		ack.setMerchantTxnRef(res.getMerchantTxnRef());
		ack.setNetsTxnRef(res.getNetsTxnRef());
		// formAck only forms the text; this example prints it and sends nothing.
		System.out.println("Acknowledgement to send: " + merchant.formAck(ack));
	}

	/**
	 * Accepts null so the unpacked query results can be passed straight in.
	 */
	private static void print(String title, TxnRes res) {
		if (res == null) {
			System.out.println(title + ": no transaction");
			return;
		}
		System.out.println(title + ": netsTxnRef=" + res.getNetsTxnRef() + " netsTxnDtm=" + res.getNetsTxnDtm()
				+ " status=" + res.getNetsTxnStatus() + " respCode=" + res.getNetsTxnRespCode() + " msg=" + res.getNetsTxnMsg());
		System.out.println("  mid=" + res.getMid() + " tid=" + res.getTid() + " paymentMode=" + res.getPaymentMode()
				+ " merchantTxnRef=" + res.getMerchantTxnRef() + " merchantCertId=" + res.getMerchantCertId()
				+ " customer=" + res.getCustomerAttribute("customer"));
	}
}
