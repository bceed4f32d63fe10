package com.lormeza.enets2.transaction.umapi.data;

import com.lormeza.enets2.transaction.umapi.exceptions.TransactionError;
import com.lormeza.enets2.transaction.umapi.exceptions.TransactionException;

/**
 * Notification of a transaction's result; it carries the fields of TxnRes.
 */
public class TxnNotify extends TxnRes {

  /**
    *
    * Build Transaction notification object from XML String
    *
   */
  public static TxnNotify build(String xml) throws TransactionException{
	TxnRes res = TxnRes.build(xml);
	if (!(res instanceof TxnNotify)) {
		throw new TransactionException(TransactionError.DATA_ERROR, "Not a notification");
	}
	return (TxnNotify) res;
  }
}
