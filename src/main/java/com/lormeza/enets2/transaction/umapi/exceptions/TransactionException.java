package com.lormeza.enets2.transaction.umapi.exceptions;

/**
 * Thrown by the merchant API with an error code of TransactionError and a detail.
 */
public class TransactionException extends Exception {

	private String errorCode;
	private String errorDetail;

	public TransactionException(String errorCode, String errorDetail) {
		super(errorCode + " " + TransactionError.getErrorMessage(errorCode) + ": " + errorDetail);
		this.errorCode = errorCode;
		this.errorDetail = errorDetail;
	}

	public String getErrorDetail() {
		return errorDetail;
	}

	/**
	 * Retrieve the message that TransactionError holds for the error code.
	 */
	public String getErrorMessage() {
		return TransactionError.getErrorMessage(errorCode);
	}
}
