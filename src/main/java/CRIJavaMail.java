import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Cette classe peremt d'envoyer un message mail.
 */
public class CRIJavaMail {

    /**
     * Session de mail
     */
    private Session session;


    /**
     * Encodage pour le sujet et le corps du message.
     */
    private String encoding;


    /**
     * Cette classe implemente DataSource pour construire un data source directement en memoire
     * depuis un tableau de bytes.
     */
    public class ByteArrayDataSource implements DataSource {

        /**
         * Constructeur utilise pour definir le data source.
         */
        public ByteArrayDataSource(byte[] data, String name, String contentType) {
            // The array is stored by reference, not copied, so changes made to it before the
            // message is written show up in what is sent.
            this.data = data;
            this.name = name;
            this.contentType = contentType;
        }


        /**
         * Constructeur utilise pour definir le data source.
         */
        public ByteArrayDataSource(String name, byte[] data) {
            this(data, name, "application/octet-stream");
        }


        /**
         * Retourne le ContentType pour le DataSource.
         */
        public String getContentType() {
            return contentType;
        }


        /**
         * Retourne le DataSource comme InputStream.
         */
        public InputStream getInputStream() throws IOException {
            // With null data this throws only when the content is read, which happens while the
            // message is written out during Transport.send, not at construction.
            if (data == null) throw new IOException("Data source is null");
            return new ByteArrayInputStream(data);
        }


        /**
         * Retourne le name pour le DataSource.
         */
        public String getName() {
            return name;
        }


        /**
         * Retourne une reference sur le DataSource.
         */
        public OutputStream getOutputStream() throws IOException {
            if (data == null) throw new IOException("Data source is null");
            // The returned buffer is new and separate from data, so nothing written to it ever
            // reaches this source.
            return new ByteArrayOutputStream(data.length);
        }



        private byte[] data;
        private String name;
        private String contentType;
    }




    /**
     * Constructeur utilise pour ouvrir une session de mail.
     * Le serveur SMTP a utiliser est passe en parametre.
     * L'encodage est mis a iso-8859-1.
     */
    public CRIJavaMail(String smtpServer) {
        // This is the JVM's own system properties object, so the SMTP host set here is visible to
        // all code that reads system properties.
        Properties properties = System.getProperties();
        properties.put("mail.smtp.host", smtpServer);
        session = Session.getDefaultInstance(properties, null);
        // ISO-8859-1 applies to subject and body until setEncoding is called.
        encoding = "iso-8859-1";
    }




    /**
     * Methode utilisee pour specifier un nouvel encodage.
     * Cet encodage sera applique au sujet et au corps du message.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }




    /**
     * Methode utilisee pour formater et envoyer le message mail.
     * Le premier argument contient l'adresse de l'emetteur.
     * Le deuxieme argument contient l'adresse destinataire.
     * Le troisieme contient une liste d'adresses cc. Il peut etre nul.
     * Le quatrieme argument contient le subject du message mail.
     * Le cinquieme argument contient le corps du message mail ( un simple string).
     * Le sixieme argument contient la liste des fichiers a attacher au message. Il peut etre nul.
     * Tout ce qui est string est passe a cette routine dans l'encodage specifie.
     */
    public void sendMessage(String from, String to, String cc[], String subject,
        String body, String attachList[]) throws Exception {

        // Recipients and subject are set first; an empty or blank-only to list fails here before
        // any part is built.
        MimeMessage message = getNewMimeMessage(from, to, cc, subject);

        Multipart multipart = new MimeMultipart();
        MimeBodyPart bodyPart = new MimeBodyPart();
        // The body is always the first part of the multipart, ahead of any attachment.
        bodyPart.setText(body, encoding);
        multipart.addBodyPart(bodyPart);

        if (attachList != null) {
            for (int i = 0; i < attachList.length; i++) {
                // Null entries are skipped. FileDataSource opens the file only when the message is
                // written, so each file must still exist when Transport.send runs.
                if (attachList[i] != null) {
                    MimeBodyPart mbp = new MimeBodyPart();
                    DataSource source = new FileDataSource(attachList[i]);
                    mbp.setDataHandler(new DataHandler(source));
                    // Only the last path component becomes the attachment name: "/tmp/rapport.pdf"
                    // gives "rapport.pdf", using the platform separator.
                    mbp.setFileName(getNameFromPath(attachList[i]));
                    multipart.addBodyPart(mbp);
                }
            }
        }

        message.setContent(multipart);
        message.setSentDate(new Date());
        Transport.send(message);
    }




    /**
     * Methode utilisee pour formater et envoyer le message mail.
     * Le premier argument contient l'adresse de l'emetteur.
     * Le deuxieme argument contient l'adresse destinataire.
     * Le troisieme contient une liste d'adresses cc. Il peut etre nul.
     * Le quatrieme argument contient le subject du message mail.
     * Le cinquieme argument contient le corps du message mail ( un simple string).
     * Le sixieme argument contient la liste des noms des fichier a attacher au message. Il peut etre nul.
     * Le septieme argument contient la liste des contenus des fichiers a attacher au message. Il peut etre nul.
     * Tout ce qui est string est passe a cette routine dans l'encodage specifie.
     */
    public void sendMessage(String from, String to, String cc[], String subject,
        String body, String attachNamesList[], byte attachDataList[][]) throws Exception {

        MimeMessage message = getNewMimeMessage(from, to, cc, subject);

        Multipart multipart = new MimeMultipart();
        MimeBodyPart bodyPart = new MimeBodyPart();
        bodyPart.setText(body, encoding);
        multipart.addBodyPart(bodyPart);

        if (attachNamesList != null) {
            // Names and data must pair one to one. Null data or a length mismatch is rejected
            // before any attachment is added. Null names means no attachments, whatever the data.
            if (attachDataList == null || attachDataList.length != attachNamesList.length) {
                throw new MessagingException("Attachements' set do not corresponds to data set");
            }
            for (int i = 0; i < attachNamesList.length; i++) {
                MimeBodyPart mbp = new MimeBodyPart();
                // Every in-memory attachment is typed application/octet-stream. Unlike the path
                // version, null entries are not skipped here.
                ByteArrayDataSource source = new ByteArrayDataSource(attachNamesList[i], attachDataList[i]);
                mbp.setDataHandler(new DataHandler(source));
                mbp.setFileName(attachNamesList[i]);
                multipart.addBodyPart(mbp);
            }
        }

        message.setContent(multipart);
        message.setSentDate(new Date());
        Transport.send(message);
    }




    /**
     * Methode utilisee pour creer un nouveau message mail simple.
     * Le premier argument contient l'adresse de l'emetteur.
     * Le deuxieme argument contient l'adresse destinataire.
     * Le troisieme contient une liste d'adresses cc. Il peut etre nul.
     * Le quatrieme argument contient le subject du message mail.
     */
    private MimeMessage getNewMimeMessage(String from, String to, String cc[], String subject) throws MessagingException, AddressException {

        // Creation du message
        MimeMessage message = new MimeMessage(session);

        message.setFrom(new InternetAddress(from));

        // The to string is split on commas and blank items are dropped: "a@x, ,b@y" gives ["a@x",
        // "b@y"].
        String toArray[] = toArray(to);
        if (toArray.length == 0) {
            throw new AddressException("Addresse TO not specified");
        }

        // Only the first address becomes TO; the others are added as CC. With "a@x,b@y,c@z", TO is
        // a@x and CC is b@y and c@z.
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(toArray[0]));
        for (int i = 1; i < toArray.length; i++) {
            message.addRecipient(Message.RecipientType.CC, new InternetAddress(toArray[i]));
        }

        // Explicit cc addresses are added after the extra addresses taken from to.
        if (cc != null) {
            for (int i = 0; i < cc.length; i++) {
                message.addRecipient(Message.RecipientType.CC, new InternetAddress(cc[i]));
            }
        }

        message.setSubject(subject, encoding);
        return message;
    }





    /**
     * Methode interne utilisee pour garnir un vecteur a partir d'un string.
     * Utilise la liste de delimiters passes en parametre, ecarte les elements vides.
     */
    private Vector toVector(String str, String delimiters) {
        return toVector(str, delimiters, true);
    }


    /**
     * Methode interne utilisee pour garnir un vecteur a partir d'un string.
     * Utilise la liste des delimiters passes en parametre.
     * Ecarte les elements vides, si ecarte est a true.
     */
    private Vector toVector(String str, String delimiters, boolean ecarte) {
        Vector v = new Vector();
        if (str != null) {
            StringTokenizer list = new StringTokenizer(str, delimiters);
            while (list.hasMoreTokens()) {
                String element = list.nextToken().trim();
                // The empty branch is where blank tokens are dropped when ecarte is true.
                // StringTokenizer already merges adjacent delimiters, so blanks only come from
                // whitespace-only items such as " ".
                if (ecarte && (element == null || element.equals(""))) {
                }
                else v.addElement(element);
            }
        }
        return v;
    }


    /**
     * Methode interne utilisee pour transformer un vecteur en tableau de String.
     */
    private String[] toArray(Vector v) {
        if (v == null) return null;
        // The array is sized to the vector so copyInto fills it exactly.
        String tab[] = new String[v.size()];
        v.copyInto(tab);
        return tab;
    }


    /**
     * Methode utilisee pour transformer une liste d'elements en tableau de String.
     * Les elements dans la liste doivent etre separes par une virgule.
     * Ne retourne pas les chaines vides.
     */
    public String[] toArray(String str) {
        // A null input gives null, not an empty array.
        if (str == null) return null;
        return toArray(toVector(str, ","));
    }


    /**
     * Cette methode retourne le nom du fichier a partir du nom complet du fichier passe en parametre.
     */
    public String getNameFromPath(String path) {
        File file = new File(path);
        return file.getName();
    }


}
