/*
 * Static string helpers used across the program: name formatting, word-limited shortening,
 * splitting on a literal separator, prefix and suffix handling, zero padding, substring
 * replacement, line quoting and digit extraction. Each helper is independent and keeps no state.
 * capitalizedString is the only instance method.
 */
import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSCharacterSet;
import com.apple.yellow.foundation.NSMutableArray;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.Vector;


public class StringCtrl {


	/**
	 * For example, prenom "jean-paul" and nom "DUPONT" give "J.-P. Dupont": the hyphen at index 4
	 * adds the initial of "paul". A hyphen at index 0 is ignored. An empty prenom or nom throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String formatName(String prenom, String nom)
	{
		String rtn=null;
		int p=prenom.indexOf("-");
		String premiereLettre=prenom.substring(0,1).toUpperCase();
		rtn=premiereLettre+".";
		if (p>0)
		{
			premiereLettre=prenom.substring(p+1).trim().substring(0,1).toUpperCase();
			rtn+="-"+premiereLettre+".";
		}
		rtn+=" ";
		premiereLettre=nom.substring(0,1).toUpperCase();
		rtn+=premiereLettre +nom.substring(1).toLowerCase();

		return rtn;
	}

	public static String formatName (Object prenom, Object nom)
	{
		// Arguments that are not Strings throw ClassCastException.
		return formatName ((String) prenom, (String) nom);
	}

	
	/**
	 * Whole words are added while the result is still shorter than maxSize, so the last word can
	 * push it past maxSize. For example, "un deux trois" with maxSize 6 gives "un deux", plus
	 * etcString because "trois" was dropped.
	 */
	public static String compactString(String src, int maxSize, String etcString) {

		StringTokenizer tokenizer = new StringTokenizer(src," \t\n");
		String rep = "";
		while (tokenizer.hasMoreTokens() && (rep.length() < maxSize)) {
			rep += tokenizer.nextToken() + " ";
		}
		rep = rep.trim();

		if (tokenizer.hasMoreTokens() && (etcString != null))
			rep += etcString;

		return rep;
	}

	/**
	 * Null, blank and the literal "*nil*" all become "", so callers receive a non-null trimmed
	 * value.
	 */
	public static String normalize(String aValue) {
		String result = "";

		if ((aValue != null) && !aValue.trim().equals("") && !aValue.equals("*nil*"))
			result = aValue.trim();

		return result;
	}

	/**
	 * Only NumberFormatException is caught; a null string throws NullPointerException from trim.
	 */
	public static int stringToInt(String aString,int aDefault) {
		try {
			return Integer.valueOf(aString.trim());
		}
		catch (NumberFormatException aNfe) {
			return aDefault;
		}
	}
	public static Integer stringToInteger(String aString,int aDefault) {

		try {
			return Integer.valueOf(aString.trim());
		}
		catch (NumberFormatException aNfe) {
			return new Integer(aDefault);
		}

	}
	/**
	 * An empty search string always gives true.
	 */
	public static boolean containsIgnoreCase(String aSource, String aSearch) {

		int position = aSource.toUpperCase().indexOf(aSearch.toUpperCase());

		if (position < 0)
			return false;
		else
			return true;
	}

	public static boolean startsWithIgnoreCase(String aSource, String aSearch) {
		return aSource.toUpperCase().startsWith(aSearch.toUpperCase());
	}
	/**
	 * Gives "" both when the prefix is missing and when aSource equals aPrefix.
	 */
	public static String getSuffix(String aSource, String aPrefix) {

		String result = "";

		if (aSource.startsWith(aPrefix))
			result = aSource.substring(aPrefix.length());

		return result;
	}
	public static String getPrefix(String aSource, String aSuffix) {
		String result = "";

		if (aSource.endsWith(aSuffix))
			result = aSource.substring(0, aSource.length() - aSuffix.length());

		return result;
	}
	/**
	 * For example, get0Int(7, 3) gives "007"; a value already as long as aSize is unchanged.
	 */
	public static String get0Int(int aValue, int aSize) {

		String result = String.valueOf(aValue);

		while (result.length() < aSize)
			result = "0" + result;

		return result;
	}

	/**
	 * Only spaces are encoded. The index moves past each inserted "%20", so the search resumes
	 * after it.
	 */
	public static String toHttp(String url) {
		String hUrl = url;
		int i = 0;
		do {
			i = hUrl.indexOf(" ", i);
			if (i != -1) {
				hUrl = hUrl.substring(0, i) + "%20" + hUrl.substring(i + 1);
				i += 3;
			}
		} while (i != -1);
		return hUrl;
	}

	/**
	 * Replaces every non-overlapping occurrence from left to right. For example, "a-b-c" with "-"
	 * to "+" gives "a+b+c"; a null replacement deletes the matches.
	 */
	public static String replace(String aSource, String aToReplace, String aReplaceWith) {

		StringBuffer result = new StringBuffer("");
		int aIndexOf;

		if (aReplaceWith == null)
			aReplaceWith = "";

		do {
			aIndexOf = aSource.indexOf(aToReplace);
			if (aIndexOf >= 0) {
				result.append(aSource.substring(0, aIndexOf));
				result.append(aReplaceWith);
				aSource = aSource.substring(aIndexOf + aToReplace.length());
			}
		} while (aIndexOf != -1);
		result.append(aSource);

		return result.toString();
	}
	


/**
 * Every line, including the last, ends with "\n" in the result. For example, "a\nb" with ">> "
 * gives ">> a\n>> b\n".
 */
public static String quoteText(String aSource, String aQuoteText) {
	if (aSource == null || aQuoteText == null)
		return aSource;

	BufferedReader reader = new BufferedReader(new StringReader(aSource));
	StringBuffer result = new StringBuffer("");
	try {
		String crrntLine = null;
		while ((crrntLine = reader.readLine()) != null)
			result.append(aQuoteText)
				  .append(crrntLine)
				  .append("\n");
	}
	catch (Exception e) {
		e.printStackTrace();
		return aSource;
	}
	return result.toString();
}

	/**
	 * Strips the white space and line breaks around the text. Null gives null.
	 */
	public static String trimText(String aSource) {
		return aSource == null ? null : aSource.trim();
	}
	
	
	
	public static Vector toVector(String aSource, String aToken) {
	
		return StringCtrl.toVector( aSource, aToken , true);
	}


	/**
	 * Splits on the literal token. For example, "a,,b" on "," gives [a, b] when skipping and [a,
	 * "", b] otherwise; blank means empty after trim.
	 */
	public static Vector toVector(String aSource, String aToken, boolean aToBeSkippedAll ) {

		Vector result = new Vector();

		if (aSource == null)
			return result;

		int index;
		while ((index = aSource.indexOf(aToken)) >= 0) {

			String crrntToken = aSource.substring(0, index);

			aSource = aSource.substring(index + aToken.length());

			boolean toBeSkipped =(aToBeSkippedAll  && (crrntToken==null || crrntToken.trim().length()==0)) ;
			
			if (!toBeSkipped)
				result.addElement(crrntToken);

		}

		boolean toBeSkipped = (aToBeSkippedAll && (aSource==null || aSource.trim().length()==0 ) ) ;
		
		if (!toBeSkipped)
			result.addElement(aSource);

		return result;

	}



	/**
	 * Always returns at least one element, and empty pieces are kept. For example, "a,b," gives
	 * [a, b, ""].
	 */
	public static NSArray componentsSeparatedByString(String aSource, String aSeparator) {
		int	j;
		NSMutableArray result = new NSMutableArray();
		while (aSource.indexOf(aSeparator) > -1)
		{
			j = aSource.indexOf(aSeparator);
			result.addObject(aSource.substring(0, j));
			aSource = aSource.substring(j + aSeparator.length(), aSource.length());
		}
		result.addObject(aSource);
		return result;
	}

	public static boolean characterIsPresentInString(String strg, String car) {
		NSArray 	array = null;
		// A null strg is searched as the text "null".
		strg = String.valueOf(strg);
		array = componentsSeparatedByString(strg,car);
		if (array.count() > 1) {
			return true;
		}
		else	return false;
	}


	public static boolean estUnChiffre(char c) {
		if (NSCharacterSet.decimalDigitCharacterSet().characterIsMember(c)) return true;
		else return false;
	}
	
	/**
	 * For example, "06 12-34" gives "061234".
	 */
	public static String getChiffres(String s) {
		String ret = "";
		for ( int i=0 ; i < s.length() ; i++) {
			if (estUnChiffre(s.charAt(i))) {
				ret = ret + s.charAt(i);
			}
		}

		return ret;
	}
	
    /**
     * For example, "dUPONT" gives "Dupont"; "" returns "" without calling substring.
     */
    public String capitalizedString(String str) {
        if ("".equals(str)) {
            return "";
        }
        return str.substring(0, 1).toUpperCase().concat(str.substring( 1, str.length() ).toLowerCase());
    }
}
