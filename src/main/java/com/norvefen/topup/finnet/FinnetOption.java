/*
 * Plain holder pairing a numeric option code and a label with its FinnetMethod.
 */
package com.norvefen.topup.finnet;

public class FinnetOption {
	public int code;
	public String label;
	public FinnetMethod method;
	
	public FinnetOption(int code, String label, FinnetMethod method) {
		this.code = code;
		this.label = label;
		this.method = method;
	}
}
