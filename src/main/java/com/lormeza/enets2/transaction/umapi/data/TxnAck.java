/*
 * Holds the merchant id, merchant reference and gateway reference that acknowledge one
 * transaction, and turns them into XML. deflat hands the object to TxnReq.marshal, so
 * acknowledgements use the same res-mapping.xml mapping as requests, and any failure there comes
 * back as a TransactionException with the data error code.
 */
package com.lormeza.enets2.transaction.umapi.data;

import com.lormeza.enets2.transaction.umapi.exceptions.TransactionException;

/**
 * Acknowledgement of a transaction by the merchant.
 */
public class TxnAck implements TxnMsg {

  private Integer	mid;
  private String	merchantTxnRef;
  private String	netsTxnRef;

  public Integer getMid() {
	return this.mid;
  }

  public void setMid(Integer mid) {
	this.mid = mid;
  }

  public String getMerchantTxnRef() {
	return this.merchantTxnRef;
  }

  public void setMerchantTxnRef(String merchantTxnRef) {
	this.merchantTxnRef = merchantTxnRef;
  }

  public String getNetsTxnRef() {
	return this.netsTxnRef;
  }

  public void setNetsTxnRef(String netsTxnRef) {
	this.netsTxnRef = netsTxnRef;
  }

  /**
    *
    * Deflate the TxnAck object into XML.
    *
   */
  public String deflat() throws TransactionException {
	// marshal is package-private, so this class in the same package can reuse the request's XML
	// writer.
	return TxnReq.marshal(this);
  }
}
