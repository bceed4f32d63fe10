/*
 * Holds a merchant's payment request (merchant id, terminal id, payment mode, merchant reference,
 * certificate id and a raw list of custom attributes) and turns it into XML. The static marshal,
 * which TxnAck also calls, writes any TxnMsg with Castor, loading the res-mapping.xml mapping from
 * the class path afresh on each call.
 */
package com.lormeza.enets2.transaction.umapi.data;

import com.lormeza.enets2.transaction.umapi.exceptions.TransactionError;
import com.lormeza.enets2.transaction.umapi.exceptions.TransactionException;
import com.lormeza.enets2.transaction.umapi.logging.logger;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.xml.sax.InputSource;

/**
 * Payment request of the merchant.
 */
public class TxnReq implements TxnMsg {

  private Integer	mid;
  private String	tid;
  private String	paymentMode;
  private String	merchantTxnRef;
  private String	merchantCertId;
  /**
   * Meant to hold CustomAttribute objects; the tests show that adding a plain Object makes
   * formPayReq give an empty string.
   */
  private ArrayList customAttribute;

  public Integer getMid() {
	return this.mid;
  }

  public void setMid(Integer mid) {
	this.mid = mid;
  }

  public String getTid() {
	return this.tid;
  }

  public void setTid(String tid) {
	this.tid = tid;
  }

  public String getPaymentMode() {
	return this.paymentMode;
  }

  public void setPaymentMode(String paymentMode) {
	this.paymentMode = paymentMode;
  }

  public String getMerchantTxnRef() {
	return this.merchantTxnRef;
  }

  public void setMerchantTxnRef(String merchantTxnRef) {
	this.merchantTxnRef = merchantTxnRef;
  }

  public String getMerchantCertId() {
	return this.merchantCertId;
  }

  public void setMerchantCertId(String merchantCertId) {
	this.merchantCertId = merchantCertId;
  }

  public ArrayList getCustomAttribute() {
	return this.customAttribute;
  }

  public void setCustomAttribute(ArrayList customAttribute) {
	this.customAttribute = customAttribute;
  }

  /**
    *
    * Deflate the TxnReq object into XML.
    *
   */
  public String deflat() throws TransactionException {
	return marshal(this);
  }

  /**
    *
    * Deflate a message object into XML with the mapping that TxnRes uses.
    *
   */
  static String marshal(TxnMsg msg) throws TransactionException {
	try {
		StringWriter	out		= new StringWriter();
		Marshaller 		marshal	= new Marshaller(out);
		// If the resource is not on the class path this stream is null, and the failure that
		// follows is caught below like any other.
		InputStream 	is		= TxnReq.class.getClassLoader().getResourceAsStream("res-mapping.xml");
		Mapping 		mapping	= new Mapping();
		mapping.loadMapping(new InputSource(is));
		marshal.setMapping(mapping);
		marshal.marshal(msg);
		is.close();
		return out.toString();
	} catch (Exception e) {
		// Every exception, from loading the mapping or from marshalling, is logged with the
		// message's class and rethrown as DATA_ERROR carrying only the original message text.
		logger.error(e, msg.getClass());
		throw new TransactionException(TransactionError.DATA_ERROR, e.getMessage());
	}
  }
}
