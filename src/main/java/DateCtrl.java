import com.apple.yellow.application.NSAlertPanel;
import com.apple.yellow.foundation.NSGregorianDate;
import com.apple.yellow.foundation.NSGregorianDateFormatter;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Static methods to work with dates.
 */
public class DateCtrl
{

  /**
   * Format a DAY entry - on two digits
   */
  public static String formatterJour (String aValue)
  {
    // Only one-character input is padded, so "" stays "".
    if(aValue.length()==1)
       return "0"+aValue;
    else 
      return aValue;
  }

  /**
   * Format a MONTH entry - on two digits
   */
  public static String formatterMois (String aValue)
  {
    if(aValue.length()==1)
       return "0"+aValue;
    else 
      return aValue;
  }

  /**
   * Format a YEAR entry - a two digits year becomes a four digits year
   */
  public static String formatterAnnee (String aValue)
  {
    // Years below 10 become 20xx, the rest 19xx: "07" gives "2007", "45" gives "1945". Two
    // non-digit characters throw NumberFormatException.
    if(aValue.length()==2)
      if(new Integer(aValue).intValue()<10)
       return "20"+aValue;
      else 
       return "19"+aValue;
    else 
      return aValue;
  }
  
  /**
   * Is the string representation of the date a valid DateString
   */
  public static boolean dateIsValid (String aValue)
  {  
  	NSGregorianDate dateVal = new NSGregorianDate();
  	String valPersonnelle = new String();
  	
  	// Valid only when parsing and reformatting reproduce the exact input, so "1/2/2004" fails and
  	// "01/02/2004" passes.
  	dateVal = DateCtrl.stringToDate(aValue,"%d/%m/%Y");
  	valPersonnelle = DateCtrl.dateToString(dateVal,"%d/%m/%Y");
  	if(!valPersonnelle.equals(aValue) )
  		return false;
  	else return true;
  }
  
  /**
   * complete the date si date est totalement comprises entre 1 ET 8 chiffres
   */
  public static String dateCompletion(String date)
  { 
  	NSGregorianDate dateNSGregorien = new NSGregorianDate();
    String dateRetour = "";
    String dateTemp = "";
    String dateJourTemp = "" ;
    String dateMoisTemp = "" ;
    String dateAnneeTemp = "";

    // Keep digits only, so separators are ignored: "1/2/04" becomes "1204". The digit count then
    // chooses the split below.
    for(int ind=0;ind<(date.length());ind++)
    {
    	if(StringCtrl.estUnChiffre(date.charAt(ind)))
    		dateTemp = dateTemp + date.charAt(ind);
    }
    
    // One digit is a day in the current month and year.
    if(dateTemp.length() == 1)
    {
    	dateJourTemp = dateTemp;
    	dateMoisTemp = (new Integer(dateNSGregorien.monthOfYear())).toString();
    	dateAnneeTemp = (new Integer(dateNSGregorien.yearOfCommonEra())).toString();
    }
    
    if(dateTemp.length() == 2)
    {
    	dateJourTemp = dateTemp;
    	dateMoisTemp = (new Integer(dateNSGregorien.monthOfYear())).toString();
    	dateAnneeTemp = (new Integer(dateNSGregorien.yearOfCommonEra())).toString();
      // Two digits are tried as a day first. If that is not a real day ("45"), they become day 4,
      // month 5.
      if(!dateIsValid(DateCtrl.formatterJour(dateJourTemp)+"/"+DateCtrl.formatterMois(dateMoisTemp)+"/"+DateCtrl.formatterAnnee(dateAnneeTemp)))
      {
      	dateJourTemp = dateTemp.substring(0,1);
       	dateMoisTemp = dateTemp.substring(1).substring(0,1);
      }
    }

    if(dateTemp.length() == 3)
    {
    	dateAnneeTemp = (new Integer(dateNSGregorien.yearOfCommonEra())).toString();
       	dateMoisTemp = dateTemp.substring(2).substring(0,1);
       	dateJourTemp = dateTemp.substring(0,2);
      // "123" is tried as 12/3. If that fails, "312" becomes 3/12.
      if(!dateIsValid(DateCtrl.formatterJour(dateJourTemp)+"/"+DateCtrl.formatterMois(dateMoisTemp)+"/"+DateCtrl.formatterAnnee(dateAnneeTemp)))
       {
       	dateJourTemp = dateTemp.substring(0,1);
        dateMoisTemp = dateTemp.substring(1).substring(0,2);
       }
   }

    if(dateTemp.length() == 4)
    {
       	dateJourTemp = dateTemp.substring(0,2);
        dateMoisTemp = dateTemp.substring(2).substring(0,2);
        dateAnneeTemp = (new Integer(dateNSGregorien.yearOfCommonEra())).toString();

        // DDMM in the current year, else D M YY: "3204" becomes 3/2/04, read as 2004.
        if(!dateIsValid(DateCtrl.formatterJour(dateJourTemp)+"/"+DateCtrl.formatterMois(dateMoisTemp)+"/"+DateCtrl.formatterAnnee(dateAnneeTemp)))
       {
       	dateJourTemp = dateTemp.substring(0,1);
        dateMoisTemp = dateTemp.substring(1).substring(0,1);
        dateAnneeTemp = dateTemp.substring(2).substring(0,2);
       }
    }
    
    if(dateTemp.length() == 5)
    {
    	dateAnneeTemp = dateTemp.substring(3).substring(0,2);
       	dateMoisTemp = dateTemp.substring(2).substring(0,1);
       	dateJourTemp = dateTemp.substring(0,2);
      // DD M YY, else D MM YY: "12504" becomes 12/5/04.
      if(!dateIsValid(DateCtrl.formatterJour(dateJourTemp)+"/"+DateCtrl.formatterMois(dateMoisTemp)+"/"+DateCtrl.formatterAnnee(dateAnneeTemp)))
       {
       	dateJourTemp = dateTemp.substring(0,1);
        dateMoisTemp = dateTemp.substring(1).substring(0,2);
       }
    }
    
    if(dateTemp.length() == 6)
    {
       	// This holds the last four digits as a year candidate, not a day. "122004" has 2004 >
       	// 1900, so it gives 1/2/2004. "120304" has 0304, so it gives 12/03/04.
       	dateJourTemp = dateTemp.substring(2).substring(0,4);
      if((new Integer(dateJourTemp)).intValue() > 1900)
       {
       	dateJourTemp = dateTemp.substring(0,1);
        dateMoisTemp = dateTemp.substring(1).substring(0,1);
        dateAnneeTemp = dateTemp.substring(2).substring(0,4);
       }
       else
       {
       	dateJourTemp = dateTemp.substring(0,2);
        dateMoisTemp = dateTemp.substring(2).substring(0,2);
        dateAnneeTemp = dateTemp.substring(4).substring(0,2);
       }
    }
    
    if(dateTemp.length() == 7)
    {
    	dateAnneeTemp = dateTemp.substring(3).substring(0,4);
        dateMoisTemp = dateTemp.substring(1).substring(0,2);
      // D MM YYYY when the middle two digits form a month: "1122004" gives 1/12/2004. Otherwise DD
      // M YYYY: "2532004" gives 25/3/2004.
      if((new Integer(dateMoisTemp)).intValue() <= 12)
       	dateJourTemp = dateTemp.substring(0,1);
       else
       {
       	dateJourTemp = dateTemp.substring(0,2);
        dateMoisTemp = dateTemp.substring(2).substring(0,1);
       }
    }

    if(dateTemp.length() == 8)
    {
    	dateJourTemp = dateTemp.substring(0,2);
        dateMoisTemp = dateTemp.substring(2).substring(0,2);
        dateAnneeTemp = dateTemp.substring(4).substring(0,4);
    }  

    // Lengths 0 or above 8 leave all parts empty, giving "//".
    dateRetour = DateCtrl.formatterJour(dateJourTemp)+"/"+DateCtrl.formatterMois(dateMoisTemp)+"/"+DateCtrl.formatterAnnee(dateAnneeTemp); 
    if(!(dateIsValid(dateRetour)))
    {
        // An invalid result shows a modal alert and returns "".
        NSAlertPanel.runAlert("ERREUR","Erreur de saisie de date ... \n"+dateRetour+" : non valide ","OK",null,null);
    	dateRetour = "";
    }
    return dateRetour;
  }
  
  /**
   * Is the string representation of the date a valid DateString
   */
  public static boolean isValid (String aNSString)
  {  
    if(!DateCtrl.dateToString(stringToDate(aNSString)).equals(aNSString))
      return false;
    else 
    	return true;    
  }  
  
  private static boolean isSameDay(NSGregorianDate first, NSGregorianDate second)
  {
  	// Compares only the day/month/year text, so times on the same day match.
  	return dateToString(first).equals(dateToString(second));
    
  }

  /**
   * Returns true if firstDate is before or equal to secondDate.
   */
  public static boolean isBeforeEq(NSGregorianDate firstDate, NSGregorianDate secondDate)
  {
    // A negative interval means firstDate is earlier. Equal instants count as before-or-equal.
    return firstDate.timeIntervalSinceDate(secondDate) <= 0;
  }
  
  /**
   * Returns true if firstDate is before (non inclusive) secondDate.
   */
  public static boolean isBefore(NSGregorianDate firstDate, NSGregorianDate secondDate)
  {
    return firstDate.timeIntervalSinceDate(secondDate) < 0;
  }
  
  /**
   * Returns true if firstDate is after or equal to secondDate.
   */
  public static boolean isAfterEq(NSGregorianDate firstDate, NSGregorianDate secondDate)
  {
    return isBeforeEq(secondDate, firstDate);
  }
  
  /**
   * Returns true if firstDate is after (non inclusive) secondDate.
   */
  public static boolean isAfter(NSGregorianDate firstDate, NSGregorianDate secondDate)
  {
    return isBefore(secondDate, firstDate);
  }
  
  /**
   * Get the string representation of the date given as a parameter.
   */
  public static String dateToString (NSGregorianDate date, String formatString)
  {
    String ligneDate = "";
    
    // The second argument disables natural-language parsing.
    NSGregorianDateFormatter formatter = new NSGregorianDateFormatter(formatString,false);

    try
    {
      ligneDate = formatter.stringForObjectValue(date);
    }
    catch (Exception inFormatter)
    {
      ligneDate = "";
    }
    return ligneDate;
  }
  
  /**
   * Get the default string representation of the date given as a parameter.
   */
  public static String dateToString (NSGregorianDate date)
  {
    return DateCtrl.dateToString(date, "%d/%m/%Y");
  }

  /**
   * Get the date from a date string regarding to the specifed format.
   */
  public static NSGregorianDate stringToDate (String dateString, String dateFormat)
  {
    NSGregorianDate datefrmt = null;

    // A null or blank format gives null without parsing.
    if (dateFormat == null || dateFormat.trim().length() == 0)  return null;
    
    try
    {
      datefrmt = (NSGregorianDate)
        (new NSGregorianDateFormatter(dateFormat,false)).objectValueForString(dateString);
      // The round-trip check rejects text the formatter accepts loosely, such as unpadded fields.
      // A parse exception leaves the result null.
      if (!dateString.equals(
           DateCtrl.dateToString(datefrmt, dateFormat))) return(null);
    }
    catch (Exception inFormatter)
    {
    }
    return datefrmt;
  }
  
  /**
   * Get the date from a date string regarding to the specifed format.
   */
  public static NSGregorianDate stringToDateFormat(String s, String format)
  {
    NSGregorianDate d = null;
    
  	// Unlike stringToDate, there is no round-trip check. Empty input, or input whose second
  	// character is a space, is not parsed and gives null.
  	if (s.length() >  0 && !s.startsWith(" ", 1)){
	  	NSGregorianDateFormatter formateur = new NSGregorianDateFormatter(format,false);  	
	  	try
	  	{
	  	  d = (NSGregorianDate)formateur.objectValueForString(s);
	  	}
	  	catch(Exception formateException)
	  	{
	  	  d =null;
	  	}
  	}
  	return d;
  }

  /**
   * Get the d date from a date string regarding to the default format.
   */
  public static NSGregorianDate stringToDate (String dateString)
  {
    return DateCtrl.stringToDate(dateString,"%d/%m/%Y");
  }

  /**
    * Convert a day of the week value (Sunday is 0) to a French day index (Monday is 0, Sunday is 6)
    */
   public static int getDayOfWeek(int javaDayOfWeek)
    {
    	// Sunday 0 becomes 6, Monday 1 becomes 0, Saturday 6 becomes 5.
    	return (javaDayOfWeek == 0 ? javaDayOfWeek + 6 : javaDayOfWeek -1); 
    }
    
   public static int getDayOfWeek(NSGregorianDate date)
    {
    	return DateCtrl.getDayOfWeek(date.dayOfWeek());
    }    

  /**
   * Returns current date and time formated to display
	 * @return dateTime of current date
   */
	public static String getCurrentDateTime()
	{
  		GregorianCalendar date = new GregorianCalendar();
		StringBuffer dateTime = new StringBuffer("");
		dateTime.append(StringCtrl.get0Int(date.get(Calendar.DATE), 2)).append("/");
		// Calendar.MONTH is zero-based. The result has the form DD/MM/YYYY HH:MM:SS on a 24-hour
		// clock.
		dateTime.append(StringCtrl.get0Int(date.get(Calendar.MONTH) + 1, 2)).append("/");
		dateTime.append(date.get(Calendar.YEAR)).append(" ");	
		dateTime.append(StringCtrl.get0Int(date.get(Calendar.HOUR_OF_DAY), 2)).append(":");		
		dateTime.append(StringCtrl.get0Int(date.get(Calendar.MINUTE), 2)).append(":");
		dateTime.append(StringCtrl.get0Int(date.get(Calendar.SECOND), 2));
		return dateTime.toString();
	}	   
}
