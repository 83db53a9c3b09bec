import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import fr.univlr.cri.util.StreamCtrl;

/**
 *  General Document Management (GED/DMS) client.
 */  
public class GEDClient 
{
  private Socket connectionSocket;
  private InputStream in;
  private OutputStream out;
  private GEDDescription description;
  
  /**
   * Data to upload, or after receive() the socket input to read from.
   */
  private InputStream sourceStream;

  private String hostName;
  private int hostPort;
  private int defaultUserId;
  private String applicationCode;
  private boolean autoRelease;

  /**
   *  Create a GED client.
   * 
   * @param hostName GED server host
   * @param hostPort GED service port
   * @param defaultUserId default user id
   * @param applicationCode application code
   */  
  public GEDClient(String hostName, int hostPort, int defaultUserId, String applicationCode)
  {
    this.defaultUserId = defaultUserId;
    this.applicationCode = applicationCode;
    this.hostName = hostName;
    this.hostPort = hostPort;
    autoRelease = true;
    // reset() sets up a fresh description with the application code and default user.
    reset();
  }
  
  /**
   * Reset the client.<BR>
   * 
   */  
  public void reset()
  {
    description = new GEDDescription();
    try {
      // Null at construction, so the exception is swallowed.
      sourceStream.close();
    } catch (Exception e) {
    }
    sourceStream = null;
    description.applicationCode = applicationCode;
    description.userId = defaultUserId;
  }

  /**
   * Enregistrer un document avec un nom de fichier (local à l'application)
   * 
   * @param fileName entire path
   * @param title Document title
   * @param category document type
   */  
  public int enregistrerDocument(String fileName, String title, String category)
  {
    try {
      File file = new File(fileName);
      // The reference is the file's name after resolving the canonical path, so links and ".." are
      // followed.
      return enregistrerDocument(fileName, title, new File(file.getCanonicalPath()).getName(), category);
    } catch (Exception e) {
      e.printStackTrace();
      description.message = e.getMessage();
      return -1;
    }
  }

  /**
   * Enregistrer un document avec un nom de fichier (local à l'application)
   * 
   * @param fileName entire path
   * @param title Document title
   * @param ref document name
   * @param category document type
   */  
  public int enregistrerDocument(String fileName, String title, String ref, String category)
  {
    try {
      File localFile = new File(fileName);
      // A missing file returns -1 with the reason in the description, without contacting the
      // server.
      if (!localFile.exists()) {
        description.message = "Fichier local \"" + fileName + "\" n'existe pas";
        return -1;
      }
      // The announced size is the file's length at this moment.
      return enregistrerDocument(new FileInputStream(fileName), title, localFile.length(), ref, category);
    } catch (Exception e) {
      e.printStackTrace();
      description.message = e.getMessage();
      return -1;
    }
  }

  /**
   * Enregistrer un document depuis un stream de bytes.
   * 
   * @param data byte stream
   * @param title Document title
   * @param ref document name
   * @param category document type
   */  
  public int enregistrerDocument(byte[] data, String title, String ref, String category)
  {
    return enregistrerDocument(new ByteArrayInputStream(data), title, data.length, ref, category);
  }

  /**
   * Enregistrer un document depuis un inputStream .
   * 
   * @param stream document data
   * @param title Document title
   * @param dataSize document data size
   * @param ref document name
   * @param category document type
   */ 
  public int enregistrerDocument(InputStream stream, String title, long dataSize, String ref, String category)
  {
    description.operationId = GEDDescription.OP_SAVE;
    description.reference = ref;
    description.title= title;
    description.documentId = -1;
    description.size = dataSize;
    // "F" goes with stream data, "U" with a data-less reference (size 0, no stream).
    description.refType = GEDDescription.REF_TYPE_FILE;
    description.category = category;
    description.userId = defaultUserId;
    sourceStream = stream;
    // On success, documentId holds the value from the server's reply.
    if (send())
      return description.documentId;
    return -1;
  }

  /**
   * Enregistrer une référence (sans donnees).
   * 
   * @param ref document name
   * @param title Document title
   * @param category document type
   */  
  public int enregistrerReference(String ref, String title, String category)
  {
    // Unlike enregistrerDocument, userId is not reset, so the current description's user is kept.
    description.operationId = GEDDescription.OP_SAVE;
    description.reference = ref;
    description.title= title;
    description.documentId = -1;
    description.size = 0;
    description.refType = GEDDescription.REF_TYPE_URL;
    description.category = category;
    sourceStream = null;
    if (send()) 
      return description.documentId;
    return -1;
  }

  /**
   * Remplacer un document depuis un inputStream .
   *
   * @param stream the source stream
   * @param title Document title to set
   * @param dataSize data size
   * @param ref document name
   * @param documentId id to attach to the operation
   */  
  public boolean remplacerDocument(InputStream stream, String title, long dataSize, String ref, int documentId)
  {
    // Category and user are not set here, so those from the previous call are sent.
    description.operationId = GEDDescription.OP_REPLACE;
    description.reference = ref;
    description.title= title;
    description.documentId = documentId;
    description.size = dataSize;
    description.refType = GEDDescription.REF_TYPE_FILE;
    sourceStream = stream;
    return send();
  }

  /**
   * Remplacer une référence (sans donnees).
   *
   * @param ref document name
   * @param title Document title to set
   * @param documentId id to attach to the operation
   */  
  public boolean remplacerReference(String ref, String title, int documentId)
  {
    description.operationId = GEDDescription.OP_REPLACE;
    description.reference = ref;
    description.title= title;
    description.documentId = documentId;
    description.size = 0;
    description.refType = GEDDescription.REF_TYPE_URL;
    sourceStream = null;
    return send();
  }  

  /**
   * Supprimer un document.
   * 
   * @param documentId documentId
   */  
  public boolean supprimerDocument(int documentId)
  {
    // Every field other than the operation and id is sent as left by the previous call.
    description.operationId = GEDDescription.OP_DELETE;
    description.documentId = documentId;
    return send();
  }  

  /**
   * Inspecter un document.
   * 
   * @param documentId
   */  
  public boolean inspecterDocument(int documentId)
  {
    description.operationId = GEDDescription.OP_INSPECT;
    description.documentId = documentId;
    return receive();
  }  


  
  /**
   * Set client's transaction description.
   *
   * @param objDescription tranaction description
   */  
  public void setDescription(GEDDescription objDescription)
  {
    // Later calls modify this object, and its applicationCode replaces the client's.
    description = objDescription;
  }  
  
  /**
   * Change le user id.
   * @param userId
   */
  public void setUserId(int userId)
  {
  	// Takes effect at the next enregistrerDocument or reset(). The current description keeps its
  	// user.
  	defaultUserId = userId;
  }

  /**
   * Set autoRelease.
   * When <TT>true</TT> the source stream will be closed after sending operation.
   * <TT>true</TT> by default.<BR>
  */
  public void setAutoRelease(boolean autoRelease)
  {
    this.autoRelease = autoRelease;
  }

  /**
   * Get client's transaction description.
   *
   * @return client's transaction description
   */  
  public GEDDescription description()
  {
    return description;
  }  

  public void setSourceStream(InputStream stream)
  {
    sourceStream = stream;
  }
  
  /**
   * Sending an operation to GED server.<BR>
   * If there is An associated stream to send, it is uploaded to GED server.<BR>
   * When autoRelease is <TT>true</TT> the source stream will be closed. 
   * 
   * @return success status
   */  
  public boolean send()
  {
    DataOutputStream reqStream;
    DataInputStream resStream;
    int responseCode;
    
    try {
      // Each call opens a new connection.
      connectionSocket = new Socket(hostName, hostPort);
      in = connectionSocket.getInputStream();
      out = connectionSocket.getOutputStream();

      reqStream = new DataOutputStream(out);
      resStream = new DataInputStream(in);
      
      // Send description
      description.writeToStream(reqStream);
      
      // Send data if needed
      if (description.hasData()) {
        // Sends 8192-byte chunks until the stream ends or the announced size is reached: 20000
        // bytes go as 8192, 8192 and 3616. Nothing past the announced size is read or sent.
        int bytesReadTotal = 0;
        int bytesCount = 1;
        byte[] data = new byte[GEDDescription.BUFFER_SIZE];
        // stop at end of stream or once the announced size has been sent
        while (bytesCount > 0) {
          bytesCount = sourceStream.read(data, 0, (int) Math.min(GEDDescription.BUFFER_SIZE, description.size - bytesReadTotal));
          if (bytesCount > 0) {
            bytesReadTotal += bytesCount;
            reqStream.write(data, 0, bytesCount);
            if (bytesReadTotal >= description.size)
              bytesCount = 0;
          }
        }
        reqStream.flush();
        // Only a stream that was actually sent is closed, and only when autoRelease is set.
        if (autoRelease) {
          try {
            sourceStream.close();
          } catch (Exception e) {
          }
        }
      }
      
      // Read back description
      if (!description.readFromStream(resStream))
        return false;
      // The reply overwrites the description, including status, message and documentId. Only
      // status 1 counts as success.
      responseCode = description.status;
      if (responseCode != GEDDescription.OK)
        return false;
    } catch (Exception e) {
      // Network or protocol errors give false, and status keeps whatever was last read. With
      // autoRelease, a stream left unsent is closed too.
      e.printStackTrace();
      if (autoRelease && description.hasData())
        StreamCtrl.forceClose(sourceStream);
      return false;
    } finally {
      // The connection ends with the operation.
      StreamCtrl.forceClose(connectionSocket);
    }
    return true;
  }  

  /**
   * Receive an operation description from GED server.<BR>
   * If the operation returns data, the connection stream is kept as source stream.<BR>
   * 
   * @return success status
   */  
  public boolean receive()
  {
    DataOutputStream reqStream;
    DataInputStream resStream;
    int responseCode;
    
    try {
      connectionSocket = new Socket(hostName, hostPort);
      in = connectionSocket.getInputStream();
      out = connectionSocket.getOutputStream();

      reqStream = new DataOutputStream(out);
      resStream = new DataInputStream(in);
      
      // Send description
      description.writeToStream(reqStream);
      reqStream.flush();
      
      // Read back description
      if (!description.readFromStream(resStream))
        return false;
      // In the reply, operation 3 means document data follows on this socket. The connection is
      // left open so dataStream() can return it, and the caller must close it.
      if (description.operationId == GEDDescription.OP_READ)
        sourceStream = in;
      responseCode = description.status;
      if (responseCode != GEDDescription.OK)
        return false;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } finally {
      // Any other connection ends with the operation.
      if (sourceStream != in || description.status != GEDDescription.OK)
        StreamCtrl.forceClose(connectionSocket);
    }
    return true;
  }  

  /**
   * Last request return code.
   * 
   * @return response status
   */  
  public int lastResponseCode()
  {
    // The description is null only after setDescription(null).
    if (description == null)
      return -1;
    else
      return description.status;
  }

  /**
   * Last request return message.
   * 
   * @return response message or error description
   */  
  public String lastMessage()
  {
    if (description == null)
      return "";
    else
      return description.message;
  }

  /**
   * Last request source stream.
   * 
   * @return stream returned by the request.
   * The stream must be closed by the client.
   * 
   */  
  public InputStream dataStream()
  {
    if (description.isPutOperation())
      return null;
    else {
      // On a failed status there is no stream to hand out.
      if (description.status == GEDDescription.OK)
        return sourceStream;
      else
        return null;
    }
  }

}
