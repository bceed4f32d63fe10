/*
 * Concrete Merchant created by Merchant.getInstance for MERCHANT_TYPE_DEBIT, using only inherited
 * methods.
 */
package com.lormeza.enets2.transaction.umapi;

public class DebitMerchant extends Merchant {
	
	
}
