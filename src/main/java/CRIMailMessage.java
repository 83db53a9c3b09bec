import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
 * Holds one message between calls. initMessage must run before setCC, setBCC, setReplyTo,
 * setHeader or send, because they all act on the message field. Each initMessage replaces the
 * message, which drops recipients and headers added earlier.
 */
public class CRIMailMessage {


	/**
	 * Cette classe implemente DataSource pour construire un data
	 * source directement en memoire depuis un tableau de bytes.
	 */
	public class ByteArrayDataSource implements DataSource {

		public ByteArrayDataSource(byte[] data, String name, String contentType) {
			this.data = data;
			this.name = name;
			this.contentType = contentType;
		}

		public ByteArrayDataSource(String name, byte[] data) {
			this(data, name, "application/octet-stream");
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.activation.DataSource#getContentType()
		 */
		public String getContentType() {
			return contentType;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.activation.DataSource#getInputStream()
		 */
		public InputStream getInputStream() throws IOException {
			if (data == null) {
				throw new IOException("Data source is null");
			}
			return new ByteArrayInputStream(data);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.activation.DataSource#getName()
		 */
		public String getName() {
			return name;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.activation.DataSource#getOutputStream()
		 */
		public OutputStream getOutputStream() throws IOException {
			if (data == null) {
				throw new IOException("Data source is null");
			}
			return new ByteArrayOutputStream(data.length);
		}

		private byte[] data;
		private String name;
		private String contentType;
	}

	/**
	 * Session de mail
	 */
	private Session session;

	/**
	 * Encodage pour le sujet et le corps du message.
	 */
	private String encoding;

	/**
	 * Message a construire
	 */
	private MimeMessage message;

	/**
	 * Ouvre une session de mail sur le serveur SMTP passe en parametre.
	 */
	public CRIMailMessage(String smtpServer) {
		// The SMTP host goes into the JVM-wide system properties, as in CRIJavaMail.
		Properties properties = System.getProperties();
		properties.put("mail.smtp.host", smtpServer);
		session = Session.getDefaultInstance(properties, null);
		encoding = "iso-8859-1";
	}

	/**
	 * Methode utilisee pour construire le MimeMessage a partir des arguments fournis.
	 * 
	 * Le premier argument contient l'adresse de l'emetteur. Le deuxieme argument contient l'adresse destinataire. Le
	 * troisieme argument contient le subject du message mail. Le quatrieme argument contient le corps du message mail (
	 * un simple string). Le cinquieme argument contient la liste des fichiers a attacher au message. Il peut etre nul.
	 * Tout ce qui est string est passe a cette routine dans l'encodage specifie.
	 */
	public void initMessage(String from, String to, String subject, String body, String attachList[]) throws Exception {

		// This builds the message field that setContent on the last line writes into.
		createNewMimeMessage(from, to, subject);

		Multipart multipart = new MimeMultipart();
		MimeBodyPart bodyPart = new MimeBodyPart();
		bodyPart.setText(body, encoding);
		multipart.addBodyPart(bodyPart);

		if (attachList != null) {
			for (int i = 0; i < attachList.length; i++) {
				if (attachList[i] != null) {
					MimeBodyPart mbp = new MimeBodyPart();
					DataSource source = new FileDataSource(attachList[i]);
					mbp.setDataHandler(new DataHandler(source));
					mbp.setFileName(getNameFromPath(attachList[i]));
					multipart.addBodyPart(mbp);
				}
			}
		}

		message.setContent(multipart);

	}

	/**
	 * Methode utilisee pour construire le MimeMessage a partir des arguments fournis.
	 * 
	 * Le premier argument contient l'adresse de l'emetteur. Le deuxieme argument contient l'adresse destinataire. Le
	 * troisieme argument contient le subject du message mail. Le quatrieme argument contient le corps du message mail (
	 * un simple string). Le cinquieme argument contient la liste des noms des fichier a attacher au message. Il peut etre
	 * nul. Le sixieme argument contient la liste des contenus des fichiers a attacher au message. Il peut etre nul.
	 * Tout ce qui est string est passe a cette routine dans l'encodage specifie.
	 */
	public void initMessage(String from, String to, String subject, String body, String attachNamesList[],
			byte attachDataList[][]) throws Exception {

		createNewMimeMessage(from, to, subject);

		Multipart multipart = new MimeMultipart();
		MimeBodyPart bodyPart = new MimeBodyPart();
		bodyPart.setText(body, encoding);
		multipart.addBodyPart(bodyPart);

		if (attachNamesList != null) {
			// Names and data must pair one to one; null names ignores the data entirely.
			if (attachDataList == null || attachDataList.length != attachNamesList.length) {
				throw new MessagingException("Attachements' set do not corresponds to data set");
			}
			for (int i = 0; i < attachNamesList.length; i++) {
				MimeBodyPart mbp = new MimeBodyPart();
				// Null entries are not skipped here, unlike the path-based version.
				ByteArrayDataSource source = new ByteArrayDataSource(attachNamesList[i], attachDataList[i]);
				mbp.setDataHandler(new DataHandler(source));
				mbp.setFileName(attachNamesList[i]);
				multipart.addBodyPart(mbp);
			}
		}

		message.setContent(multipart);

	}

	/**
	 * Construit un message simple, sans fichiers joints.
	 */
	public void initMessage(String from, String to, String subject, String body) throws Exception {
		createNewMimeMessage(from, to, subject);
		// With no attachments the body is set directly as single-part text, with no multipart
		// wrapper.
		message.setText(body, encoding);
	}

	/**
	 * Methode utilisee pour creer un nouveau message mail simple.
	 * 
	 * Le premier argument contient l'adresse de l'emetteur. Le deuxieme argument contient l'adresse destinataire. Le
	 * troisieme argument contient le subject du message mail.
	 */
	private void createNewMimeMessage(String from, String to, String subject) throws Exception {

		// Creation du message
		message = new MimeMessage(session);

		message.setFrom(new InternetAddress(from));

		// Unlike CRIJavaMail, every comma-separated address here goes to TO; blank items are
		// dropped.
		String[] toArray = toArray(to);
		if (toArray == null || toArray.length == 0) {
			throw new AddressException("Addresse TO not specified");
		}

		for (int i = 0; i < toArray.length; i++) {
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(toArray[i]));
		}

		message.setSubject(subject, encoding);
	}

	/**
	 * Methode a appeler pour definir un encodage explicite.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Ajoute les adresses cc au message.
	 */
	public void setCC(String[] cc) throws Exception {
		// Null is ignored. Each call adds to the existing CC list rather than replacing it.
		if (cc != null) {
			for (int i = 0; i < cc.length; i++) {
				message.addRecipient(Message.RecipientType.CC, new InternetAddress(cc[i]));
			}
		}
	}

	/**
	 * Ajoute les adresses bcc au message.
	 */
	public void setBCC(String[] bcc) throws Exception {
		if (bcc != null) {
			for (int i = 0; i < bcc.length; i++) {
				message.addRecipient(Message.RecipientType.BCC, new InternetAddress(bcc[i]));
			}
		}
	}

	/**
	 * Definit l'adresse de reponse du message.
	 */
	public void setReplyTo(String replyTo) throws Exception {
		// Only one Reply-To address is set, and it replaces any earlier one.
		InternetAddress reply[] = { new InternetAddress(replyTo) };
		message.setReplyTo(reply);
	}

	/**
	 * Definit la valeur d'un champ d'en-tete du message.
	 */
	public void setHeader(String headerField, String value) throws Exception {
		// setHeader replaces every existing value of that field.
		message.setHeader(headerField, value);
	}

	/**
	 * Methode utilisee pour envoyer le message.
	 */
	public void send() throws Exception {
		// The date is stamped at send time, not build time; sending again restamps it.
		message.setSentDate(new Date());
		Transport.send(message);
	}

	/****************************************************************
	 ********************** METHODES UTILITAIRES ********************
	 ****************************************************************/

	private static Vector toVector(String str, String delimiters) {
		return toVector(str, delimiters, true);
	}

	/**
	 * Decoupe le string selon les delimiters; ecarte les elements vides si ecarte est a true.
	 */
	private static Vector toVector(String str, String delimiters, boolean ecarte) {
		Vector v = new Vector();
		if (str != null) {
			StringTokenizer list = new StringTokenizer(str, delimiters);
			while (list.hasMoreTokens()) {
				String element = list.nextToken().trim();
				if (ecarte && (element == null || element.equals(""))) {
				} else {
					v.addElement(element);
				}
			}
		}
		return v;
	}

	private static String[] toArray(Vector v) {
		if (v == null) {
			return null;
		}
		String tab[] = new String[v.size()];
		v.copyInto(tab);
		return tab;
	}

	/**
	 * Transforme une liste d'elements separes par des virgules en tableau de String.
	 */
	public static String[] toArray(String str) {
		if (str == null) {
			return null;
		}
		return toArray(toVector(str, ","));
	}

	/**
	 * Cette methode retourne le nom du fichier a partir du nom complet du fichier passe en parametre. Ainsi, si le
	 * parametre passe est "\Mes documents\fichier.pdf", la methode retourne "fichier.pdf". La fonction marche pour / et
	 * \.
	 */
	public static String getNameFromPath(String path) {
		// Trailing separators are stripped first, so "dir/sub/" gives "sub". A path made only of
		// separators becomes "".
		while (path.endsWith("/") || path.endsWith("\\")) {
			path = path.substring(0, path.length() - 1);
		}
		int index1 = path.lastIndexOf("/");
		int index2 = path.lastIndexOf("\\");
		// Keeps whichever separator occurs last: for "a/b\\c.txt", index1 is 1 and index2 is 3, so
		// the name is "c.txt".
		if (index1 != -1 || index2 != -1) {
			if (index2 > index1) {
				index1 = index2;
			}
		}
		// With no separator, index1 is -1 and the whole path is returned.
		return path.substring(index1 + 1);
	}

}
