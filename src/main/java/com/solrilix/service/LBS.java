/*
 * Holds MCC, MNC, LAC, CI, RSSI and TA, where -1 means unset, plus an optional list of extra
 * entries, and formats them as one text string.
 */
package com.solrilix.service;

import java.util.ArrayList;

public class LBS {
	   public int MCC = -1;
	   public int MNC = -1;
	   public int LAC = -1;
	   public int CI = -1;
	   public int RSSI = -1;
	   public int TA = -1;
	   
	   public ArrayList<BS> subBSs = null;
	   
	   /**
	    * Returns null if any of MCC, MNC, LAC, CI or RSSI is -1; TA is neither checked nor sent.
	    * Otherwise MCC 1, MNC 2, LAC 3, CI 4 and RSSI 5 with one entry 6,7,8 give
	    * "1,2;3,4,5;6,7,8".
	    */
	   public String toNetString() {
		   StringBuilder lbsStringBuilder = null;
		   if(-1 == MCC || -1 == MNC || -1 == LAC || -1 == CI || -1 == RSSI){
			   
		   }else{
			   lbsStringBuilder = new StringBuilder();
			   lbsStringBuilder.append(MCC);
			   lbsStringBuilder.append(',');
			   lbsStringBuilder.append(MNC);
			   lbsStringBuilder.append(';');
			   lbsStringBuilder.append(LAC);
			   lbsStringBuilder.append(',');
			   lbsStringBuilder.append(CI);
			   lbsStringBuilder.append(',');
			   lbsStringBuilder.append(RSSI);
			   if(null != subBSs) {
				   for(BS bs : subBSs) {
					   lbsStringBuilder.append(';');
					   lbsStringBuilder.append(bs.LAC);
					   lbsStringBuilder.append(',');
					   lbsStringBuilder.append(bs.CI);
					   lbsStringBuilder.append(',');
					   lbsStringBuilder.append(bs.RSSI);
					}
			   }
		   }
		   
		   return lbsStringBuilder == null ? null : lbsStringBuilder.toString();
	   }
}
