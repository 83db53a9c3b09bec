/*
 * Splits a string on a whole delimiter string rather than a set of characters, keeping empty
 * tokens. The remaining text shrinks as tokens are taken and becomes null after the last one.
 */
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class CRIStringTokenizer implements Enumeration {
	public CRIStringTokenizer(String str, String delim, boolean returnDelims) {
		super();
		string = str;
		delimiter = delim;
		returnTokens = returnDelims;
	}
	public CRIStringTokenizer(String str, String delim) {
		this(str, delim, false);
	}
	public CRIStringTokenizer(String str) {
		this(str, " ", false);
	}
	public int countTokens() {
		// Counts the delimiter occurrences plus one. For "a,,b" with ",", matches at 1 and 2 then
		// -1 give 3 tokens: "a", "" and "b".
		int toks = 0; int where = -delimiter.length();
		
		if (!hasMoreTokens()) return 0;
		// Faire defiler tous les separateurs
		do {
			where = string.indexOf(delimiter, where + delimiter.length());
			toks++;
		} while (where != -1);
		return toks;
	}
	public boolean hasMoreElements() {
		return hasMoreTokens();
	}
	public boolean hasMoreTokens() {
		if (string == null) return false;
		return true;
	}
	public Object nextElement() throws java.util.NoSuchElementException {
		return nextToken();
	}
	public String nextToken() throws java.util.NoSuchElementException {
		return nextToken(delimiter);
	}
	public String nextToken(String delim) throws java.util.NoSuchElementException {
		String token = null;
		
		if (!hasMoreTokens()) throw new NoSuchElementException("No more tokens found.");
		int where = string.indexOf(delim);
		// Il n'existe plus de delimiteur => C'est le dernier token
		if (where == -1) {
			token = string;
			string = null;
		} else {
			if (where == 0) token = ""; else token = string.substring(0, where);
			// Drops the token and delimiter. For "a," this leaves "", so one more empty token
			// follows.
			string = string.substring(where + delim.length());
			if (string == null) string = "";
		}
		return token;
	}
		private boolean returnTokens;
		private String delimiter;
		private String string;
}
