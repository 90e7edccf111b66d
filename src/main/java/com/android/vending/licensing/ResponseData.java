package com.android.vending.licensing;

/**
 * The data that comes with a licence server answer.
 */
public class ResponseData {
	/** URL-encoded extras, e.g. "GST=<validity timestamp>". */
	public String extra = "";
}
