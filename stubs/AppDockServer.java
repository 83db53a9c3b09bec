// Stand-in for the AppDock server of the CAS sign-in: net IDs of tickets, on a loopback port.
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/** Answers "RAWGET /<ticket>" with the net ID of that ticket: a 4-byte length, then the bytes. */
public class AppDockServer {

    /** Arguments: the port, and the tickets file (ticket = net ID lines). */
    public static void main(String[] args) throws Exception {
        Properties tickets = new Properties();
        try (FileReader reader = new FileReader(args.length > 1 ? args[1] : "stubs/data/appdock.properties")) {
            tickets.load(reader);
        }
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            while (true) {
                try (Socket client = server.accept()) {
                    String request = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
                    String netID = request != null && request.startsWith("RAWGET /") ? tickets.getProperty(request.substring(8).trim(), "") : "";
                    DataOutputStream answer = new DataOutputStream(client.getOutputStream());
                    answer.writeInt(netID.getBytes().length);
                    answer.write(netID.getBytes());
                    answer.flush();
                }
            }
        }
    }
}
