package com.lormeza.enets2.transaction.umapi.data;

import java.io.Serializable;

/**
 * A key and value that the merchant sends with the request and gets back in the response.
 */
public class CustomAttribute implements Serializable {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
