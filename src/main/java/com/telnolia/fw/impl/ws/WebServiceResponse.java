/*
 * Holds what the web service client sets; only the code decides success.
 */
package com.telnolia.fw.impl.ws;

/**
 * Answer of a web service call: its HTTP code, status line and body.
 */
public class WebServiceResponse {

	/**
	 * Starts at 0, so a response whose code was never set counts as failed.
	 */
	private int responseCode;
	private String responseString;
	private byte[] response;

	/**
	 * A 2xx HTTP code.
	 */
	public boolean isSuccess() {
		// For example, 204 succeeds, while 301 and 500 do not.
		return responseCode >= 200 && responseCode < 300;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseString() {
		return responseString;
	}

	public void setResponseString(String responseString) {
		this.responseString = responseString;
	}

	public byte[] getResponse() {
		return response;
	}

	public void setResponse(byte[] response) {
		this.response = response;
	}
}
