// Stand-in for the GED document server: documents kept in memory, served on a loopback port.
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

/** Answers the GEDDescription protocol as GEDClient speaks it: save, replace, delete, inspect. */
public class GEDServer {

    private static final HashMap<Integer, GEDDescription> descriptions = new HashMap<Integer, GEDDescription>();
    private static final HashMap<Integer, byte[]> contents = new HashMap<Integer, byte[]>();
    private static int lastId;

    /** Argument: the port. */
    public static void main(String[] args) throws Exception {
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            System.out.println("GED server on port " + server.getLocalPort());
            while (true) {
                try (Socket client = server.accept()) {
                    serve(new DataInputStream(client.getInputStream()), client.getOutputStream());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Reads one operation, with its data when it has some, and answers it. */
    private static void serve(DataInputStream in, OutputStream out) throws Exception {
        GEDDescription request = new GEDDescription();
        if (!request.readFromStream(in)) return;
        byte[] data = new byte[request.hasData() ? (int) request.size : 0];
        in.readFully(data);
        GEDDescription reply = request;
        boolean known = descriptions.containsKey(request.documentId);
        reply.status = GEDDescription.OK;
        reply.message = "";
        if (request.operationId == GEDDescription.OP_SAVE) request.documentId = ++lastId;
        if (request.operationId != GEDDescription.OP_SAVE && !known) {
            reply.status = GEDDescription.FAIL;
            reply.message = "Document " + request.documentId + " inconnu";
        } else if (request.operationId == GEDDescription.OP_SAVE || request.operationId == GEDDescription.OP_REPLACE) {
            descriptions.put(request.documentId, request);
            contents.put(request.documentId, data);
        } else if (request.operationId == GEDDescription.OP_DELETE) {
            descriptions.remove(request.documentId);
            contents.remove(request.documentId);
        } else if (request.operationId == GEDDescription.OP_INSPECT) {
            reply = descriptions.get(request.documentId);
            reply.operationId = reply.isFile() ? GEDDescription.OP_READ : GEDDescription.OP_INSPECT;
        }
        reply.writeToStream(out);
        if (reply.operationId == GEDDescription.OP_READ) out.write(contents.get(reply.documentId));
        out.flush();
    }
}
