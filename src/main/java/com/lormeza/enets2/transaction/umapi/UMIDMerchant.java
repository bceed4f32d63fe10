/*
 * Merchant subclass that Merchant.getInstance(int) never creates; its own getInstance returns a
 * new object each call.
 */
package com.lormeza.enets2.transaction.umapi;

public class UMIDMerchant extends Merchant {
	
	public static UMIDMerchant getInstance() {
		UMIDMerchant instance = new UMIDMerchant();
		return instance;
	}	
		
}
