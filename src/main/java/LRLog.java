/*
 * Static logging to standard error, filtered by one process-wide level. Each message carries a
 * level, and printMessage prints it only when currentLevel is at least that level. log prefixes
 * the current date and time and can add an indented detail block. trace prints only at debug level
 * and names the calling method, which it finds by parsing a printed stack trace. setLevel and
 * setTracePrefix change static state shared by every caller.
 */
import java.io.PrintWriter;
import java.io.StringWriter;


public class LRLog {


    public static final int		LEVEL_SILENT = 0;
    public static final int		LEVEL_BASIC  = 1;
    public static final int		LEVEL_DEBUG  = 2;

    /**
     * At the default basic level, log and rawLog print while trace and rawTrace stay silent.
     */
    private static int			currentLevel = LEVEL_BASIC;

	private static String		tracePrefix = "++ ";

    
    private static String		className;


    private LRLog() {
    }
    

    
    public static void setLevel(int level) {
        currentLevel = level;
    }

    
    public static void setTracePrefix(String prefix) {
        tracePrefix = prefix;
    }
    
    
	/**
	 * Synchronized so lines from concurrent threads are not mixed. For example, at level 1 a
	 * level-2 message is dropped.
	 */
	synchronized private static void printMessage(String messageToLog, int messageLevel) {
        if (currentLevel >= messageLevel)
            System.err.println(messageToLog);
	}   
    
     

    public static void rawLog(String messageToLog) {
    	printMessage(messageToLog, LEVEL_BASIC);
    }   

    public static void rawLog(String messageToTrace, int messageLevel) {
		printMessage(messageToTrace, messageLevel);
    }

	
	
 	public static void log(String messageToLog) {
 		log(messageToLog, null);
	}    
    
	 /**
	  * Each line of detail is prefixed with ">> " and the block is trimmed. For example, "a\nb"
	  * prints as ">> a" and ">> b".
	  */
	 public static void log(String messageToLog, String detail) {

		// Returns early so the date string is not built when nothing would print.
		if (currentLevel < LEVEL_BASIC)
	     return;
        
		printMessage("[" + DateCtrl.getCurrentDateTime() + "] " + messageToLog, LEVEL_BASIC);	

		if (detail != null)
            printMessage(StringCtrl.trimText(StringCtrl.quoteText(detail, ">> ")), LEVEL_BASIC);
	}
	
  
    
    public static void trace(String messageToTrace) {
		trace(messageToTrace, false);
    }

    
    
    public static void trace(String messageToTrace, boolean addCallerName) {
        if (currentLevel < LEVEL_DEBUG)
            return;
        
        StringBuffer traceLine = new StringBuffer();
		traceLine.append(tracePrefix).append(getCallMethod(addCallerName));
		if (messageToTrace != null)
			traceLine.append(" : ").append(messageToTrace);
		
		printMessage(traceLine.toString(), LEVEL_DEBUG);        
    }

    
	/**
	 * objectValue must be non-null, because toString is called on it.
	 */
	public static void trace(String objectName, Object objectValue) {
		trace(objectName + " = " + objectValue.toString(), false);
	}  

    
    
    public static void rawTrace(String messageToLog) {
        rawLog(messageToLog, LEVEL_DEBUG);
    }    
    
    /**
     * Gives the class name, plus " : " and the message when there is one. For example, an
     * IOException with message "x" gives "java.io.IOException : x"; null gives null.
     */
    public static String getMessageForException(Throwable exception) {
        String debugInfos = null;
        
        if (exception != null) {
			debugInfos = exception.getClass().getName();
			if (exception.getMessage() != null) 
				debugInfos = debugInfos + " : " + exception.getMessage();
        }
        return debugInfos;
    }

    
    /**
     * Prints a fresh Throwable's stack to a string and finds the last mention of this class. The
     * next "at " frame after that is the first caller outside the logger. With addCallerName, the
     * offset moves past the first name plus the 3 characters of "at ", so the following frame, the
     * caller's caller, is appended on an indented line.
     */
    protected static String getCallMethod(boolean addCallerName) {
    	StringWriter strWriter = new StringWriter();
    	new Throwable().printStackTrace(new PrintWriter(strWriter));
    	String trace = strWriter.toString();    	
    	
        int offset = trace.lastIndexOf(className()) + className().length();

        StringBuffer methodNames = new StringBuffer();
		methodNames.append(extractMethodName(trace, offset));
        if (addCallerName) {
        	offset += methodNames.length();
        	methodNames.append("\n   ").append(tracePrefix);
			methodNames.append(extractMethodName(trace, offset + 3));	
		}
		
		return methodNames.toString();
    }

	
	private static String extractMethodName(String trace, int startIndex) {
	    // Takes the text after "at " up to and including the closing parenthesis, such as
	    // "Foo.bar(Foo.java:10)". Returns null when no closing parenthesis follows.
	    int from = trace.indexOf("at ", startIndex) + 3;
	    int end  = trace.indexOf(")", from) + 1; 
		if (end <= from)
			return null;
		return trace.substring(from, end);
	}
	
    
	/**
	 * Computed once and cached in the static field.
	 */
	public static final String className() {
        if (className == null)
    	    className = new CurrentClassGetter().getClassName();
    	return className;        
    }    

    private static class CurrentClassGetter extends SecurityManager {
        public String getClassName() {
            // Index 0 of the class context is CurrentClassGetter itself; index 1 is the class that
            // called getClassName, which is LRLog via className.
            return getClassContext()[1].getName();
        }    
    }

}
