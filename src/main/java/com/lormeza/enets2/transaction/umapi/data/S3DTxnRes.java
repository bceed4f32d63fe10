/*
 * Plain bean for a PAReq, MD, term URL, ACS URL and error code. Values are set either all at once
 * through the five-argument constructor or one at a time through setters, and getters return
 * whatever was stored.
 */
package com.lormeza.enets2.transaction.umapi.data;

/**
 * Holds the data for PaReq, MD, term URL, ACS URL and error code.
 * 
 *
 */
public class S3DTxnRes {

	private String PAreq;
	private String md;
	private String termUrl;
	private String acsUrl;
	private String errorCode;
	
	/**
	 * Leaves every field null until the setters fill it.
	 */
	public S3DTxnRes() {
		
	}
	
	public S3DTxnRes( String PAreq, String md, 
					String termUrl, String acsUrl, 
					String errorCode) {
		this.PAreq = PAreq;
		this.md = md;
		this.termUrl = termUrl;
		this.acsUrl = acsUrl;
		this.errorCode = errorCode;
	}
	
	public String getAcsUrl() {
		return acsUrl;
	}
	public void setAcsUrl(String acsUrl) {
		this.acsUrl = acsUrl;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getMd() {
		return md;
	}
	public void setMd(String md) {
		this.md = md;
	}
	public String getPAreq() {
		return PAreq;
	}
	/**
	 * The parameter is named areq, so the field is assigned without needing this.
	 */
	public void setPAreq(String areq) {
		PAreq = areq;
	}
	public String getTermUrl() {
		return termUrl;
	}
	public void setTermUrl(String termUrl) {
		this.termUrl = termUrl;
	}
	
	
	
	
}
