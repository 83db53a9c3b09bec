/*
 * Describes a document-management request or reply as a flat record: which document, how it is
 * referenced, who asks, which operation, and the status and message sent back. writeToStream and
 * readFromStream use one fixed field order: int documentId, long size, six length-prefixed
 * strings, three ints (userId, operationId, status), then message. The two methods must stay in
 * step, so a field added to one must go at the same position in the other. Both catch every
 * exception, print it and return false instead of throwing. hasData and isPutOperation classify
 * the request from operationId and refType.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

  
public class GEDDescription implements Serializable  {


    /**
     * Upper bound on the chunk buffer in readStringFromStream, so a large declared length does not
     * allocate one huge array up front.
     */
    public final static int BUFFER_SIZE = 8192;

    public final static int OK = 1;
    public final static int FAIL = 0;

    /**
     * Operation codes held in operationId and sent as plain ints, so their values are part of the
     * stream format.
     */
    public final static int OP_SAVE = 0;
    public final static int OP_REPLACE = 1;
    public final static int OP_DELETE = 2;
    public final static int OP_READ = 3;
    public final static int OP_INSPECT = 4;
    public final static int OP_EXISTS = 5;

    /**
     * Values for refType; a new record defaults to the file type.
     */
    public final static String REF_TYPE_FILE = "F";
    public final static String REF_TYPE_URL = "U";

    public String reference = "";
    public String name = "";
    public String title = "";
    public int  documentId = -1;
    public long size = 0;   
    public String category = "";
    public String refType = REF_TYPE_FILE;    
    public String applicationCode = "";
    public int userId = -1;
    public int  operationId = OP_SAVE;
    public int status = GEDDescription.OK; 
    public String message = "";


    /**
     * Reads a 4-byte length, then exactly that many bytes in chunks of at most BUFFER_SIZE. For
     * example, length 10000 reads 8192 bytes and then 1808. A zero or negative length gives "". If
     * the stream ends early, readFully throws EOFException, which reaches the caller's catch.
     */
    private String readStringFromStream(DataInputStream stream) throws IOException {
        String aString = "";
        int size;
        size = stream.readInt();
        if(size > 0) {
            int chunkSize = Math.min(size, BUFFER_SIZE);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunkSize);
            byte[] buffer = new byte[chunkSize];
            int remaining = size;
            while (remaining > 0) {
                int count = Math.min(remaining, buffer.length);
                stream.readFully(buffer, 0, count);
                bytes.write(buffer, 0, count);
                remaining -= count;
            }
            // Decodes with the platform default charset, the same one getBytes uses when writing,
            // so both ends must share it.
            aString = new String(bytes.toByteArray());
        }
    return aString;
    }

    /**
     * The length written is the byte count, not the char count. Null and "" are both written as
     * length 0, so a null field reads back as "".
     */
    private void writeStringToStream(String aString, DataOutputStream stream) throws IOException{
        if( (aString != null) && (aString.length() != 0) ) { 
            byte[] buffer = aString.getBytes();
            stream.writeInt(buffer.length);
            stream.write(buffer,0,buffer.length);
        }
        else {
            stream.writeInt(0);
        }
    }

    /**
     * On failure the fields read before the error keep their new values and the rest keep their
     * old ones.
     */
    public boolean readFromStream(InputStream stream) {
        DataInputStream dstream;

        try {
            // The wrapper is never closed, so the caller's stream stays open for further records.
            dstream = new DataInputStream(stream);

            documentId   = dstream.readInt();        
            size         = dstream.readLong();
            reference    = readStringFromStream(dstream);
            name         = readStringFromStream(dstream);
            title        = readStringFromStream(dstream);
            category     = readStringFromStream(dstream);
            refType      = readStringFromStream(dstream);
            applicationCode = readStringFromStream(dstream);
            userId       = dstream.readInt();
            operationId  = dstream.readInt();
            status       = dstream.readInt();
            message      = readStringFromStream(dstream);

            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        } 
    }

    public boolean writeToStream(OutputStream stream) {
        DataOutputStream dstream;

        try {
            dstream = new DataOutputStream(stream);

            dstream.writeInt(documentId);
            dstream.writeLong(size);
            writeStringToStream(reference, dstream);
            writeStringToStream(name, dstream);
            writeStringToStream(title,dstream);
            writeStringToStream(category, dstream);
            writeStringToStream(refType, dstream);
            writeStringToStream(applicationCode, dstream);
            dstream.writeInt(userId);
            dstream.writeInt(operationId);
            dstream.writeInt(status);

            // DataOutputStream passes writes straight to the underlying stream, so the message
            // bytes written after this flush reach it without a second flush here.
            dstream.flush();
            writeStringToStream(message, dstream);

            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        } 
    }



    public String documentDescription() {
        return "";
    }

    /**
     * True only for file references being saved or replaced. For example, refType "U" with OP_SAVE
     * gives false.
     */
    public boolean hasData() {
        if (GEDDescription.isFile(this.refType) && ((operationId == OP_SAVE) || (operationId == GEDDescription.OP_REPLACE)))
            return true;
        else
            return false;
    }

    /**
     * Throws NullPointerException when refType is null; readFromStream always sets at least "".
     */
    public static boolean isFile(String refType) {   
        return refType.equals(GEDDescription.REF_TYPE_FILE);
    }

    public boolean isFile() {   
        return isFile(this.refType);
    }

    /**
     * Save, replace and delete count as put operations; read, inspect and exists do not.
     */
    public boolean isPutOperation() {
        if ((operationId == GEDDescription.OP_SAVE)    || 
            (operationId == GEDDescription.OP_REPLACE) ||
            (operationId == GEDDescription.OP_DELETE)) 
            return true;
        else
            return false;
    }

    /**
     * Leaves out name and refType, and labels the output "GEDConnectionDescription".
     */
    public String toString() {       
        StringBuffer buffer = new StringBuffer("GEDConnectionDescription(");
        buffer.append(reference).append(", ");
        buffer.append(title).append(", ");
        buffer.append(documentId).append(", ");
        buffer.append(size).append(", ");
        buffer.append(category).append(", ");
        buffer.append(applicationCode).append(", ");
        buffer.append(userId).append(", ");
        buffer.append(operationId).append(", ");
        buffer.append(status).append(", ");
        buffer.append(message);
        buffer.append(")");

        return buffer.toString();
    }
    

}
