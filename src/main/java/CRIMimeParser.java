import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * Parses one message file. Call parse once, then the getters. Attachment streams come from the
 * parsed message, so read them before release or destroy.
 */
public class CRIMimeParser {

    /**
     * Acces a la l'api javamail
     */
    private static Session mailSession = Session.getDefaultInstance(System.getProperties(), null);
    
    /**
     * Nom physique du message en cours de parsage
     */
    private String messageFileName;
    
    /**
     * Stream sur le message en cours de parsage
     */
    private InputStream messageInputStream;

    /**
     * Message mail, alias de l'objet MimeMessage. Contient le corps du message, les destinataires, l'emetteur etc.
     */     
    private MimeMessage message;
    
    /**
     * MimeMessage.getContent()
     */    
    private Object messageContent;
    
    /**
     * Contenu reflet du premier body part 
     */    
    private Part messageBody;
     
    /**
     * Adresse de l'emetteur du message
     */
    private String from;
    
    /**
     * Adresse de reponse (Reply-To)
     */
    private String replyTo;
    
            
    /**
     * Date d'envoi du message
     */    
    private Date date;
    
    /**
     * sujet du message
     */    
    private String subject;    
    
            
    /**
     * Contenu du message sous forme de string (s'il est possible de le lire autrement qu'avec un inputStream).
     */
    private String messageText;  
    
    /**
     * Collection de tous les fichiers joints (attachements) au message. Les clefs sont des instances de Integer. Les
     * valeurs sont des string representant les noms physiques des fichiers.
     */
    private Hashtable attachements;
    
    /**
     * Flag de detection. Indique si le message est un multi-part message, ie un message contenant au moins un
     * attachement (un fichier joint)+
     */
    private boolean isMultipart;
   
    
    /**
     * Cree un nouveau parser de message mail
     */
    public CRIMimeParser(String messageFileName) {
        this.messageFileName = messageFileName;
        this.attachements = new Hashtable();
        // Starts empty so getResume and getMessageText still have text if parse fails.
        this.messageText = "";
    }    

    
    /**
     * Methode a apeller pour lancer le parsage.
     */
    public void parse() {
        // Any failure is printed and swallowed, and parse returns normally. Fields set before the
        // failure keep their values; later ones stay null.
        try {           
                        
            this.messageInputStream = new FileInputStream(this.messageFileName);
            this.message = new MimeMessage(mailSession, messageInputStream);
            // Only the first From address is kept; without a From header, from stays null.
            if (this.message.getFrom() != null)
                this.from = ((InternetAddress) this.message.getFrom()[0]).getAddress();
            // When there is no Reply-To header, JavaMail's getReplyTo falls back to the From
            // addresses.
            if (this.message.getReplyTo() != null)
                this.replyTo = ((InternetAddress) this.message.getReplyTo()[0]).getAddress();           
            this.date = this.message.getSentDate();
            this.subject = this.message.getSubject();
            this.messageContent = this.message.getContent();
            this.messageBody = getMessageBody(this.message);
            this.isMultipart = this.messageContent instanceof Multipart;
            // Attachments are looked for only among the top-level parts.
            if (isMultipart) {
                this.parseAttachements();      
            }
            // Runs after attachment parsing, so attachments are already recorded if text
            // extraction throws.
            this.messageText = this.getTextFromPart(this.messageBody);
        } catch (Exception ex) {
            ex.printStackTrace();
        } 
    }

    
    /**
     * Methode utilisee pour liberer les ressources et supprimer le fichier du
     * message. Appelle aussi {@link #release() release()}.
     */    
    public void destroy() {
        release();
        try {
            File messageFile = new File(this.messageFileName);
            // The result of delete is ignored; if deletion fails, the file stays.
            messageFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Methode destinee a fermer et liberer les ressources utilisees depuis le
     * parsage.
     */
    public void release() {
        this.message = null;
        this.messageContent = null;
        try {
            // If parse failed to open the file, the stream is null; the exception is printed and
            // ignored.
            this.messageInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            this.messageInputStream = null;
        }
    }

    
    /**
     * Methode interne utilisee pour obtenir le premier part non multiple. Si le
     * part passe est simple, cette methode retourne le part. Sinon, elle
     * cherche son premier sous part (en profondeur) pour lequel
     * part.content.type != "multipart/". Typiquement, ce part contient le
     * corps du message.
     */
    private Part getMessageBody(Part part) throws Exception {
        Object object = part.getContent();
        if (object instanceof Multipart) {
            // Descends through first children only. If part 0 is itself multipart, the body is
            // that part's first leaf. An empty multipart throws here.
            Part partTab = ((Multipart) object).getBodyPart(0);
            return this.getMessageBody(partTab);
        }
        return part;
    }

    
    /**
     * Methode interne utilisee pour extraire un texte depuis le part.
     */
    private String getTextFromPart(Part part) throws Exception {
        // Lowercased so "Text/Plain; charset=..." still matches; startsWith tolerates the
        // parameters.
        String type = part.getContentType().toLowerCase();
        String text = "";
        if (type.startsWith("text/plain")) {
            Object content = part.getContent();
            if (content instanceof String) {
                text = StringCtrl.normalize((String) content).trim();
            }
        }
        
        // Falls back to the raw stream when plain text is empty or the part is HTML; HTML comes
        // back with its markup. Any other type yields "".
        if (text.length() == 0 && (type.startsWith("text/plain") || type.startsWith("text/html"))) {
            InputStream stream = part.getInputStream();
            text = readTextFromStream(stream, new ContentType(type).getParameter("charset"));
        }
        
        return text.trim();
    }

    
    /**
     * Methode interne utilisee pour le contenu depuis un input stream.
     */
    private String readTextFromStream(InputStream stream, String charset) throws Exception {
        String result = "";
        // Bytes are decoded with the part's charset, or with the platform default when it has none.
        BufferedReader in = new BufferedReader(charset == null ? new InputStreamReader(stream)
                : new InputStreamReader(stream, MimeUtility.javaCharset(charset)));
        String text;
        while ((text = in.readLine()) != null) {
            // Each line is prefixed with "\n": lines "a" and "b" give "\na\nb". The trim in
            // getTextFromPart removes the leading newline.
            result = result + "\n" + text;
        }
        return result;
    }


    /**
     * Methode interne utilisee pour le parsage des attachementes.
     */
    private void parseAttachements() throws Exception {
        Multipart multipart = (Multipart) this.messageContent;

        // Starts at 1 because part 0 is taken as the body. vCard parts and parts without a file
        // name are not listed. Keys are part positions, so they can skip numbers, such as 1 and 3.
        for (int i = 1; i < multipart.getCount(); i++) {
            Part part = multipart.getBodyPart(i);
            String type = part.getContentType().toLowerCase();
            if (type.startsWith("text/x-vcard")) {
                continue;
            }
            
            String fileName = part.getFileName();
            if (fileName != null) {
                Integer key = new Integer(i);
                this.attachements.put(key, fileName);
            }
        }
    }

    
    /**
     * Retourne l'enumeration des numero d'attachements, et donc leurs clefes
     * dans la collection attachements.
     */
    public Enumeration getAttachementIndexes() {
        // Hashtable keys come back in no particular order.
        return this.attachements.keys();
    }

    
    /**
     * Retourne le nom physique du fichier joint a partir de son index dans
     * le message.
     */
    public String getAttachementName(Integer index) {
        return (String) this.attachements.get(index);
    }

    
    /**
     * Retourne l'inputStream d'un fichier joint au message, ou null en cas
     * d'erreur.
     */
    public InputStream getAttachementStream(Integer index) {
        Multipart multipart = (Multipart) this.messageContent;
        InputStream stream = null;
        try {
            // index is the part position in the top-level multipart, as returned by
            // getAttachementIndexes.
            Part part = multipart.getBodyPart(index.intValue());
            stream = part.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    
    /**
     * Retourne une description textuelle du parsage qui vient d'avoir lieu.
     */
    public String getResume() {
        StringBuffer tmp = new StringBuffer("");
        if (this.isMultipart) {
            tmp.append("[Multipart Message]\n");
        } else {
            tmp.append("[Plain Message]\n");
        }

        tmp.append("  From : ").append(this.from).append("\n");
        tmp.append("  Reply-To : ").append(this.replyTo).append("\n");
        tmp.append("  Date : ").append(this.date).append("\n");
        tmp.append("  Subject : ").append(this.subject).append("\n");

        tmp.append("--- Message - Begin ---\n");
        tmp.append(this.messageText).append("\n");
        tmp.append("--- Message - End ---\n");

        if (this.attachements.size() > 0) {
            // Numbering here is 1, 2, ... in enumeration order, not the part index.
            int i = 1;
            Enumeration keys = this.attachements.keys();
            while (keys.hasMoreElements()) {
                tmp.append("Attachement ").append(i++).append(" : ");
                tmp.append(this.attachements.get(keys.nextElement())).append(
                        "\n");
            }
        } else {
            tmp.append("<No attachements>");
        }

        return tmp.toString();
    }

    
    /**
     * Retourne le message parse
     */
    public MimeMessage getMessage() {
        return this.message;
    }
    
    /**
     * Retourne le contenu du message
     */
    public Object getMessageContent() {
        return this.messageContent;
    }

    
    /**
     * Retourne l'adresse de l'emetteur du message
     */
    public String getFrom() {
        return this.from;
    }

    
    /**
     * Retourne l'adresse pour la reponse
     */
    public String getReplyTo() {
        return this.replyTo;
    }
    

    /**
     * Retourne le sujet du message
     */
    public String getSubject() {
        return this.subject;
    }    
    

    /**
     * Retourne la date d'envoi du message
     */
    public Date getDate() {
        return this.date;
    }    
    
    
                  
    /**
     * Retourne le texte du message
     */
    public String getMessageText() {
        return StringCtrl.normalize(this.messageText);
    }

    
    /**
     * Retourne le nom physique du fichier du message
     */
    public String getMessageFileName() {
        return this.messageFileName;
    }    
    
    
    /**
     * Cette methode permet de tester si le message MimeMessage possede le champ headerField et si la valeur de ce
     * champ est egal a la valeur passe en parametre.
     */
    public boolean hasHeaderWithValue(String headerField, String value) {
        try {
            String values[] = this.getMessage().getHeader(headerField);
            // A null value asks only whether the header exists. A missing header, or a call made
            // before parse, gives false.
            if (value == null) {
                if (values == null) {
                    return false;
                } else return true;
            }
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    // Header values are compared ignoring case.
                    if (values[i].equalsIgnoreCase(value)) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
