/*
 * Asks a service at a host and port for the network identifier tied to a numeric ticket. getNetID
 * opens a socket, sends one text line, reads one string back with StreamCtrl.readStringFromStream,
 * and then closes both streams and the socket. Errors are logged with the "[Plateau] " prefix and
 * kept in lastErrorMessage, which hasErrors and getLastErrorMessage expose until the next call.
 * The static getNetID helpers build a throwaway client and return null on any failure.
 */
import fr.univlr.cri.util.StreamCtrl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

 
public class LRAppDockClient {

    private String		dockHost;
    private int			dockPort;
    private long		dockTicket;
    private String		lastErrorMessage;
 
    /**
     * A null host name falls back to the local host's address; only that lookup can throw
     * UnknownHostException.
     */
    public LRAppDockClient(String dockName, int dockPort, long dockTicket) throws UnknownHostException
    {
        if (dockName == null)
            this.dockHost = InetAddress.getLocalHost().getHostAddress();        
        else
            this.dockHost = dockName;
        this.dockPort = dockPort;
        this.dockTicket = dockTicket;
    }
    
    public LRAppDockClient(String dockName, String dockPort, String dockTicket) 
    	throws NumberFormatException, UnknownHostException
    {
    	// Text that is not a number, such as "80a", throws NumberFormatException before any
    	// connection is made.
    	this(dockName, Integer.valueOf(dockPort).intValue(), Long.valueOf(dockTicket).longValue());
    }

    
    /**
     * Returns null for bad port or ticket text as well as for network errors; the error message is
     * only logged, since the client object is discarded.
     */
    public static String getNetID(String dockName, String dockPort, String dockTicket) {
    	try {
    		return new LRAppDockClient(dockName, dockPort, dockTicket).getNetID();
    	} catch (Exception e) {
    		traceError(LRLog.getMessageForException(e));
    		return null;
    	}
    }

	public static String getNetID(String dockName, int dockPort, long dockTicket) {
		try {
			return new LRAppDockClient(dockName, dockPort, dockTicket).getNetID();
		} catch (Exception e) {
			traceError(LRLog.getMessageForException(e));
			return null;
		}
	}

    
    public String getNetID()
    {
        String netID = null;
        Socket socket = null;
        DataInputStream inputStream = null;
        DataOutputStream outputStream = null;
        // Cleared at the start so hasErrors reflects only this call.
        lastErrorMessage = null;
                
        try {
	        socket = new Socket(dockHost, dockPort);
	        inputStream = new DataInputStream(socket.getInputStream());
	        outputStream = new DataOutputStream(socket.getOutputStream());	        
	        // For ticket 42 the request line is "RAWGET /42\n". writeBytes sends one byte per
	        // char.
	        outputStream.writeBytes("RAWGET /" + Long.toString(dockTicket) + "\n");
	        netID = StreamCtrl.readStringFromStream(inputStream);
	        // An empty reply gives null, the same result as a failure, but hasErrors stays false.
	        if (netID.length() == 0)
	        	netID = null;
        }
	    catch (Exception e) {
	    	lastErrorMessage = LRLog.getMessageForException(e);
	    	traceError(lastErrorMessage);
	    }
	    // Reached on success and after a caught exception alike, so the connection is closed in
	    // both cases.
	    StreamCtrl.forceClose(outputStream);
	    StreamCtrl.forceClose(inputStream);
	    StreamCtrl.forceClose(socket);
	    
        return netID;        
    }
    

    public boolean hasErrors() {
        return lastErrorMessage != null;
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

 
    private static void traceError(String errorMessage) {
        LRLog.rawLog("[Plateau] " + errorMessage);
    }
    
}
