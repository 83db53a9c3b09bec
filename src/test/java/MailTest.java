/*
 * Exercises mail sending against a GreenMail SMTP server that is started once on a free local
 * port, with that port published as the mail.smtp.port system property. Before each test every
 * mailbox is purged. received() waits for a delivery and returns the first stored copy, and
 * recipients() and part() turn headers and body parts into comparable strings. One test goes
 * through envoyerMail of the framework application, one through CRIJavaMail, and one through
 * CRIMailMessage; that last message is then written to a file and read back with CRIMimeParser.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sending mail to an SMTP server on this machine, and reading a stored message. */
public class MailTest {

    /**
     * Shared by every test: started in startServer, stopped in stopServer, and purged before each
     * test so that messages from one test never count in the next.
     */
    private static GreenMail server;
    /**
     * Temporary text file created once; several tests attach it and compare its content in the
     * assertions on attachment parts.
     */
    private static File attachment;

    @BeforeClass
    public static void startServer() throws Exception {
        int port = Session.freePort();
        // The property is set before the server starts and before any test sends.
        System.setProperty("mail.smtp.port", String.valueOf(port));
        server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        server.start();
        attachment = File.createTempFile("carte", ".txt");
        Files.write(attachment.toPath(), "Carte de Marie".getBytes());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void emptyMailboxes() throws Exception {
        server.purgeEmailFromAllMailboxes();
    }

    /** The one message received, whatever its number of recipients. */
    private static MimeMessage received() {
        // The server stores one copy per recipient, so a message to several addressees already
        // satisfies a wait for one. The test fails if nothing arrives within five seconds.
        assertTrue(server.waitForIncomingEmail(5000, 1));
        return server.getReceivedMessages()[0];
    }

    private static String recipients(Message message, Message.RecipientType type) throws Exception {
        // An absent header gives the empty string instead of null, and a present one prints like
        // "[a@localhost, b@localhost]".
        return message.getRecipients(type) == null ? "" : Arrays.toString(message.getRecipients(type));
    }

    private static String part(Message message, int index) throws Exception {
        javax.mail.BodyPart part = ((Multipart) message.getContent()).getBodyPart(index);
        // A part with a file name comes out as "name: content" and a plain body part as its
        // content alone. trim removes surrounding whitespace such as line ends.
        return (part.getFileName() == null ? "" : part.getFileName() + ": ") + new String(part.getInputStream().readAllBytes()).trim();
    }

    @Test
    public void envoyerMailSendsThroughJavaMailOrThroughTheMailHostSetting() throws Exception {
        // As the assertions on the received message show, the seven-argument form takes TO
        // addresses, a CC address, two further strings that are not checked here, attachment
        // paths, the body and the subject. Part 0 is the body and part 1 is the file.
        FrameworkTest.Application application = new FrameworkTest.Application();
        assertTrue(application.envoyerMail("a@localhost,b@localhost", "c@localhost", "agent@localhost", "localhost",
            new String[] { attachment.getPath() }, "Bonjour", "Votre carte"));
        MimeMessage message = received();
        assertEquals("[a@localhost, b@localhost]", recipients(message, Message.RecipientType.TO));
        assertEquals("[c@localhost]", recipients(message, Message.RecipientType.CC));
        assertEquals("Votre carte", message.getSubject());
        assertEquals("Bonjour", part(message, 0));
        assertEquals(attachment.getName() + ": Carte de Marie", part(message, 1));

        server.purgeEmailFromAllMailboxes();
        // The six-argument form takes TO, From, CC, subject, body and attachments in that order,
        // as the From, To and CC assertions show.
        assertTrue(application.envoyerMail("a@localhost", "agent@localhost", "c@localhost", "Photo", "Votre photo", new String[] { attachment.getPath() }));
        message = received();
        assertEquals("[agent@localhost]", Arrays.toString(message.getFrom()));
        assertEquals("[a@localhost]", recipients(message, Message.RecipientType.TO));
        assertEquals("[c@localhost]", recipients(message, Message.RecipientType.CC));
        assertEquals(attachment.getName() + ": Carte de Marie", part(message, 1));

        server.purgeEmailFromAllMailboxes();
        // Without attachments the message is a single text part, so getContent yields a String and
        // not a Multipart.
        assertTrue(application.envoyerMail("a@localhost", "agent@localhost", null, "Rappel", "Passez au bureau"));
        message = received();
        assertEquals("[a@localhost]", recipients(message, Message.RecipientType.TO));
        assertEquals("Passez au bureau", ((String) message.getContent()).trim());
        // A null TO list makes envoyerMail return false instead of sending.
        assertFalse(application.envoyerMail(null, "c@localhost", "agent@localhost", "localhost", null, "Bonjour", "Rien"));
    }

    @Test
    public void criJavaMailAttachesFilesOrDataAndPutsFurtherAddresseesInCopy() throws Exception {
        CRIJavaMail mail = new CRIJavaMail("localhost");
        // The TO string holds a blank entry between commas. Only a@localhost stays in TO, while
        // b@localhost joins the CC array as a copy. The null attachment path adds no part, so the
        // message is the body plus one file.
        mail.sendMessage("agent@localhost", "a@localhost, ,b@localhost", new String[] { "c@localhost" }, "Carte", "Ci-joint", new String[] { attachment.getPath(), null });
        MimeMessage message = received();
        assertEquals("[a@localhost]", recipients(message, Message.RecipientType.TO));
        assertEquals("[b@localhost, c@localhost]", recipients(message, Message.RecipientType.CC));
        assertEquals(2, ((Multipart) message.getContent()).getCount());
        assertEquals(attachment.getName() + ": Carte de Marie", part(message, 1));

        server.purgeEmailFromAllMailboxes();
        // Names paired with byte arrays build attachments from data instead of files, and each
        // name becomes the part's file name.
        mail.sendMessage("agent@localhost", "a@localhost", null, "Photo", "Ci-joint", new String[] { "photo.gif" }, new byte[][] { "GIF89a".getBytes() });
        assertEquals("photo.gif: GIF89a", part(received(), 1));
        try {
            // Naming more attachments than there are data arrays is refused with a
            // MessagingException.
            mail.sendMessage("agent@localhost", "a@localhost", null, "Photo", "Ci-joint", new String[] { "photo.gif" }, new byte[0][]);
            fail("names without data");
        } catch (MessagingException refused) {
        }
        try {
            // An address list of only blanks and commas leaves no addressee and is refused as
            // well.
            mail.sendMessage("agent@localhost", " , ", null, "Photo", "Ci-joint", null);
            fail("no addressee");
        } catch (MessagingException refused) {
        }
    }

    @Test
    public void criMailMessageAddsCopiesReplyToAndHeadersAndTheParserReadsThemBack() throws Exception {
        // initMessage only prepares the message. CC, BCC, reply-to and the extra header are added
        // afterwards, and send then delivers it.
        CRIMailMessage mail = new CRIMailMessage("localhost");
        mail.initMessage("agent@localhost", "a@localhost,b@localhost", "Dossier", "Voici le dossier.", new String[] { "a.txt", "b.txt" },
            new byte[][] { "premier".getBytes(), "second".getBytes() });
        mail.setCC(new String[] { "c@localhost" });
        mail.setBCC(new String[] { "d@localhost" });
        mail.setReplyTo("scolarite@localhost");
        mail.setHeader("X-Mountain", "oui");
        mail.send();
        // Two TO addresses plus one CC and one BCC give four stored copies.
        assertTrue(server.waitForIncomingEmail(5000, 4));
        MimeMessage message = server.getReceivedMessages()[0];
        assertEquals("[a@localhost, b@localhost]", recipients(message, Message.RecipientType.TO));
        assertEquals("[c@localhost]", recipients(message, Message.RecipientType.CC));
        assertEquals(4, server.getReceivedMessages().length);

        // The first received copy is saved in raw form as the file the parser reads.
        File stored = File.createTempFile("message", ".eml");
        try (FileOutputStream out = new FileOutputStream(stored)) {
            message.writeTo(out);
        }
        CRIMimeParser parser = new CRIMimeParser(stored.getPath());
        parser.parse();
        assertEquals("agent@localhost", parser.getFrom());
        assertEquals("scolarite@localhost", parser.getReplyTo());
        assertEquals("Dossier", parser.getSubject());
        // The sent date must come back unchanged after the round trip through the file.
        assertEquals(message.getSentDate(), parser.getDate());
        assertEquals("Voici le dossier.", parser.getMessageText());
        // Header values are compared without regard to case, and a null value only asks whether
        // the header is present.
        assertTrue(parser.hasHeaderWithValue("X-Mountain", "OUI"));
        assertTrue(parser.hasHeaderWithValue("X-Mountain", null));
        assertFalse(parser.hasHeaderWithValue("X-Absent", null));
        // The indexes are Integer keys, one per attachment, and the test does not fix their order.
        Enumeration indexes = parser.getAttachementIndexes();
        StringBuilder attachments = new StringBuilder();
        for (Object index : Collections.list(indexes)) {
            Integer key = (Integer) index;
            attachments.append(key).append(' ').append(parser.getAttachementName(key)).append('=').append(new String(parser.getAttachementStream(key).readAllBytes())).append(';');
        }
        // Either order is accepted. What matters is that key 1 maps to a.txt with "premier" and
        // key 2 maps to b.txt with "second".
        assertTrue(attachments.toString(), attachments.toString().equals("2 b.txt=second;1 a.txt=premier;") || attachments.toString().equals("1 a.txt=premier;2 b.txt=second;"));
        String resume = parser.getResume();
        // The summary opens with the message kind, From and Reply-To, and frames the body between
        // begin and end markers.
        assertTrue(resume, resume.startsWith("[Multipart Message]\n  From : agent@localhost\n  Reply-To : scolarite@localhost\n"));
        assertTrue(resume, resume.contains("--- Message - Begin ---\nVoici le dossier.\n--- Message - End ---\n"));
        assertTrue(resume, resume.contains(" : a.txt\n") && resume.contains(" : b.txt\n"));
        parser.destroy();
        // destroy deletes the file the parser was given.
        assertFalse(stored.exists());

        // A single-part HTML message in ISO-8859-1 without a From header. The accented character
        // checks that the declared charset is used when the text is read.
        Files.write(stored.toPath(), "Subject: Rappel\nContent-Type: text/html; charset=ISO-8859-1\n\n<p>Caf\u00e9</p>\n".getBytes(StandardCharsets.ISO_8859_1));
        parser = new CRIMimeParser(stored.getPath());
        parser.parse();
        // An absent From header reads as null.
        assertEquals(null, parser.getFrom());
        assertEquals("Rappel", parser.getSubject());
        // For a single-part message the whole HTML body, trimmed, is the message text.
        assertEquals("<p>Caf\u00e9</p>", parser.getMessageText());
        parser.destroy();
    }
}
