/*
 * Serializable message contract: deflat renders the message as a String or throws
 * TransactionException.
 */
package com.lormeza.enets2.transaction.umapi.data;

import com.lormeza.enets2.transaction.umapi.exceptions.TransactionException;

import java.io.Serializable;

public interface TxnMsg extends Serializable {
	
	String deflat() throws TransactionException;
}
