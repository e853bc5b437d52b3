/*
 * Static helpers for choosing a background drawable by theme number, plus small checks on ints and
 * month names. setImgReferences() copies drawable resource ids into the bg fields and
 * setUserTheme() reads them, so the first must run before the second; bg keeps the last id chosen.
 */
package fenvedex.tools.retirementcountdown;

import android.content.SharedPreferences;

public class Misc {

	private SharedPreferences sP;
	/**
	 * Last id chosen by setUserTheme(); it keeps that value when a later call passes a theme
	 * number no branch matches.
	 */
	static int bg;
	static int bg1, bg2, bg3, bg4, bg5, bg6, bg7, bg8, bg9, bg10, bg11, bg12, bg13, bg14, bg15, bg16;
		
	/**
	 * Until this runs every bgN field reads 0, so setUserTheme() would return 0 for any theme.
	 */
	public static void setImgReferences() {

		bg1 = R.drawable.bg;
		bg2 = R.drawable.bg2;
		bg3 = R.drawable.bg3;

		bg4 = R.drawable.bgtsunset;

		bg5 = R.drawable.bggreenhills;
		bg6 = R.drawable.bgsnow;
		bg7 = R.drawable.bgmountains;
		bg8 = R.drawable.bgzen;
		bg9 = R.drawable.bgmountainlake;

		bg10 = R.drawable.bgbuddha;
		bg11 = R.drawable.bgsunsetlake;
		bg12 = R.drawable.bgwaterfall;
		bg13 = R.drawable.bgforest;
		bg14 = R.drawable.bgbeachhammock;
		bg15 = R.drawable.bgcocktails;

	}
	
	/**
	 * Maps theme 0 to bg1 through theme 15 to bg16, storing the choice in bg before returning it;
	 * for example theme 3 gives the bgtsunset id. Any other number matches no branch and returns
	 * whatever bg held from the last call, or 0 if none.
	 */
	public static int setUserTheme(int theme) {
		
		if (theme == 0) {
			bg = bg1;
		} else if (theme == 1) {
			bg = bg2;
		} else if (theme == 2) {
			bg = bg3;
		} else if (theme == 3) {
			bg = bg4;
		} else if (theme == 4) {
			bg = bg5;
		} else if (theme == 5) {
			bg = bg6;		
		} else if (theme == 6) {
			bg = bg7;
		} else if (theme == 7) {
			bg = bg8;
		} else if (theme == 8) {
			bg = bg9;
		} else if (theme == 9) {
			bg = bg10;
		} else if (theme == 10) {
			bg = bg11;
		} else if (theme == 11) {
			bg = bg12;
		} else if (theme == 12) {
			bg = bg13;
		} else if (theme == 13) {
			bg = bg14;
		} else if (theme == 14) {
			bg = bg15;
		} else if (theme == 15) {
			bg = bg16;
		}
		
		return bg;
	}
	
	   /**
	    * Linear scan that stops at the first match; an empty array gives false, and a null array
	    * throws NullPointerException when the loop starts.
	    */
	   public static boolean contains(final int[] array, final int v) {
		    boolean result = false;

		    for(int i : array){
		        if(i == v){
		            result = true;
		            break;
		        }
		    }

		    return result;
		}
	   
	   public static boolean isOdd(final int number) {
		   
		   // Compares the remainder with 0 rather than 1 because Java's % keeps the sign of the
		   // dividend: -3 % 2 is -1, which still counts as odd.
		   return number % 2 != 0;
	   }

	   /**
	    * Expects months numbered 1 to 12, so January is 1; anything else, including the 0-based
	    * Calendar.MONTH value for January, returns the empty string.
	    */
	   public static String getMonthName(int month) {
		   String pickedMonth = "";
		   
		    switch (month) {
		    case 1:
		    	pickedMonth = "Jan";
		    	break;
		    case 2:
		    	pickedMonth = "Feb";
		    	break;
		    case 3:
		    	pickedMonth = "Mar";
		    	break;
			case 4:
				pickedMonth = "Apr";
				break;
			case 5:
				pickedMonth = "May";
				break;
			case 6:
				pickedMonth = "Jun";
				break;
			case 7:
				pickedMonth = "Jul";
				break;
			case 8:
				pickedMonth = "Aug";
				break;
			case 9:
				pickedMonth = "Sep";
				break;
			case 10:
				pickedMonth = "Oct";
				break;
			case 11:
				pickedMonth = "Nov";
				break;
			case 12:
				pickedMonth = "Dec";
				break;
		    }
		    
		    return pickedMonth;
	   }	

	}
