/*
 * Declares an empty class with no fields or methods.
 */
package com.lormeza.enets2.transaction.umapi.data;

public class CreditTxnRes {

}
