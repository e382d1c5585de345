/*
 * One ad entry parsed from the server; fields default to empty, and clear resets all except adType
 * and canClose.
 */
package com.renvetia.ipconfig;

public class Model_AdDetails {
	String adMsg = "";
	String adTitle = "";
	String adHtml = "";
	String adImageLink = "";
	String playStoreLink = "";
	String adId = "";
	String adType = "";
	String canClose = "";

	public void clear(){
	    	adMsg = "";
	    	adTitle = "";
	    	adHtml = "";
	    	adImageLink = "";
	    	playStoreLink = "";
	    	adId = "";
	  }
}
