package com.lormeza.enets2.transaction.umapi.exceptions;

import java.util.Hashtable;

public class TransactionError {

/**
 *
 * Constants
*/

	public static final String MALFORMED_XML_INPUT		= "-1100"; 	// Malformed XML Input
	public static final String INVALID_SCHEMA			= "-1101"; 	// Invalid XML Schema
	public static final String SCHEMA_VALIDATION_ERROR	= "-1102"; 	// Schema Validation Error
	public static final String PGP_ERROR				= "-1103"; 	// PGP Error
	public static final String PGP_SIGN_ERROR			= "-1104"; 	// Unable to Sign With PGP
	public static final String PGP_ENCRYPT_ERROR		= "-1105"; 	// Unable to Encrypt With PGP
	public static final String PGP_DECRYPT_ERROR		= "-1106"; 	// Unable to Decrypt With PGP
	public static final String PGP_VERIFY_ERROR			= "-1107"; 	// Unable to Verify Signature With PGP
	public static final String INVALID_SIGNATURE		= "-1108"; 	// Invalid PGP Signature
	public static final String XML_UTIL_ERROR			= "-1109"; 	// XML Utility Error
	public static final String DATA_ERROR				= "-1110"; 	// Data Error

	private static Hashtable errorMsg = new Hashtable();
	static{

		errorMsg.put(new Integer(MALFORMED_XML_INPUT), 		"Malformed XML Input");
		errorMsg.put(new Integer(INVALID_SCHEMA), 	   		"Invalid XML Schema");
		errorMsg.put(new Integer(SCHEMA_VALIDATION_ERROR), 	"Schema Validation Error");
		errorMsg.put(new Integer(PGP_ERROR), 				"PGP Error");
		errorMsg.put(new Integer(PGP_SIGN_ERROR), 			"Unable to Sign With PGP");
		errorMsg.put(new Integer(PGP_ENCRYPT_ERROR), 		"Unable to Encrypt With PGP");
		errorMsg.put(new Integer(PGP_DECRYPT_ERROR), 		"Unable to Decrypt With PGP");
		errorMsg.put(new Integer(PGP_VERIFY_ERROR), 		"Unable to Verify Signature With PGP");
		errorMsg.put(new Integer(INVALID_SIGNATURE), 		"Invalid PGP Signature");
		errorMsg.put(new Integer(XML_UTIL_ERROR), 		    "XML Utility Error");
		errorMsg.put(new Integer(DATA_ERROR), 		        "Data Error");

	}

/**
 *
 * Retrieve the error message.
*/
public static String getErrorMessage(String errCode){

	try{
		return (String) errorMsg.get(new Integer(errCode));
	}catch(Exception e){
		e.printStackTrace();
		return "";
	}
}


}
