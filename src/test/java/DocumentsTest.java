/*
 * Drives the document client against a local server that is started once on a port shared by every
 * test. Saving a file, raw bytes and a reference returns increasing ids. Inspecting fills
 * description() and dataStream(), and replacing swaps the content or the reference. Deleting makes
 * later inspections fail with an unknown-document message. Other tests cover a server reply cut
 * before its status, a missing local file, and page counting for PDF and PostScript files.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** Documents on the GED server stand-in through GEDClient, and page counts by DocumentInfo. */
public class DocumentsTest {

    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // Session.startServer runs the given main and returns the port it listens on.
        port = Session.startServer(GEDServer::main);
    }

    private static File file(String name, String content) throws Exception {
        // Each call makes a new temporary directory, so two files with the same name never
        // collide.
        File file = new File(Files.createTempDirectory("ged").toFile(), name);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    private static String read(GEDClient ged, int documentId) throws Exception {
        // inspecterDocument must succeed before dataStream() is read; on failure lastMessage()
        // becomes the assertion text, and the stream is closed after reading.
        assertTrue(ged.lastMessage(), ged.inspecterDocument(documentId));
        try (InputStream data = ged.dataStream()) {
            return new String(data.readAllBytes());
        }
    }

    @Test
    public void documentsAreSavedReplacedInspectedAndDeleted() throws Exception {
        GEDClient ged = new GEDClient("localhost", port, 7, "MOUNTAIN");
        int carte = ged.enregistrerDocument(file("carte.txt", "Carte de Marie").getPath(), "Carte", "CARTE");
        int photo = ged.enregistrerDocument("GIF89a".getBytes(), "Photo", "photo.gif", "PHOTO");
        int lien = ged.enregistrerReference("http://localhost/marie", "Dossier", "LIEN");
        // Ids must be positive and rise in the order the documents were saved.
        assertTrue(carte > 0 && photo > carte && lien > photo);

        assertEquals("Carte de Marie", read(ged, carte));
        assertEquals("carte.txt", ged.description().reference);
        assertEquals("Carte", ged.description().title);
        assertEquals("MOUNTAIN", ged.description().applicationCode);
        assertEquals(7, ged.description().userId);
        assertEquals("GIF89a", read(ged, photo));
        assertTrue(ged.inspecterDocument(lien));
        assertEquals("http://localhost/marie", ged.description().reference);
        // A document saved by reference holds the reference string itself and is recorded with
        // type U.
        assertEquals("U", ged.description().refType);

        ByteArrayInputStream refaite = new ByteArrayInputStream("Carte 2027 et 2028".getBytes());
        // The length argument is 10, so only ten bytes of the 18-byte stream are read and stored,
        // and 8 bytes stay unread in the stream.
        assertTrue(ged.remplacerDocument(refaite, "Carte refaite", 10, "carte.txt", carte));
        assertEquals(8, refaite.available());
        assertEquals("Carte 2027", read(ged, carte));
        assertEquals("Carte refaite", ged.description().title);
        assertTrue(ged.remplacerReference("http://localhost/paul", "Dossier", lien));
        assertTrue(ged.inspecterDocument(lien));
        assertEquals("http://localhost/paul", ged.description().reference);

        assertTrue(ged.supprimerDocument(photo));
        assertFalse(ged.inspecterDocument(photo));
        // Inspecting a deleted id fails with a message naming that id, and deleting it again or
        // replacing an unknown id also returns false.
        assertEquals("Document " + photo + " inconnu", ged.lastMessage());
        assertFalse(ged.supprimerDocument(photo));
        assertFalse(ged.remplacerReference("http://localhost/x", "X", 9999));

        // Counts this process's open file descriptors; twenty more failing calls must add fewer
        // than ten, so failed requests may not keep their connections open.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++)
            assertFalse(ged.supprimerDocument(photo) || ged.inspecterDocument(photo));
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void aReplyCutBeforeItsStatusIsAFailure() throws Exception {
        int cutting = Session.startServer(arguments -> {
            // This one-shot server reads a single request description, answers with six zero bytes
            // and closes, so the client receives a reply that ends before its status.
            try (ServerSocket server = new ServerSocket(Integer.parseInt(arguments[0]), 50, InetAddress.getLoopbackAddress()); Socket client = server.accept()) {
                new GEDDescription().readFromStream(client.getInputStream());
                client.getOutputStream().write(new byte[6]);
            }
        });
        assertFalse(new GEDClient("localhost", cutting, 7, "MOUNTAIN").supprimerDocument(1));
    }

    @Test
    public void aMissingLocalFileIsNotSent() {
        GEDClient ged = new GEDClient("localhost", port, 7, "MOUNTAIN");
        // A local path that does not exist gives -1, and lastMessage() quotes that path.
        assertEquals(-1, ged.enregistrerDocument("/absent/carte.txt", "Carte", "carte.txt", "CARTE"));
        assertEquals("Fichier local \"/absent/carte.txt\" n'existe pas", ged.lastMessage());
    }

    @Test
    public void pagesAreCountedInPdfAndPostScriptDocuments() throws Exception {
        // The root page node has Count 3 and a comment after it on the same line, while a child
        // node has Count 2; the expected 3 shows that the root's total is the one returned.
        File pdf = file("carte.pdf", "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "3 0 obj << /Type /Pages /Parent 2 0 R /Kids [ 4 0 R 5 0 R ] /Count 2 >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [ 3 0 R 6 0 R ]\n/Count 3 % three pages\n>> endobj\n"
            + "4 0 obj << /Type /Page /Parent 3 0 R >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n");
        assertEquals(3, new DocumentInfo(pdf.getPath()).getPageCount());
        // The upper-case .PS extension still gives the PS type. The header and the two page
        // markers, one of them tab-separated, both agree on 2 pages.
        File ps = file("carte.PS", "%!PS-Adobe-3.0\n%%Pages: 2\n%%Page:\ti\t1\nshowpage\n%%Page: 2\nshowpage\n%%EOF\n");
        assertEquals(DocumentInfo.PS, new DocumentInfo(ps.getPath()).getDocumentType());
        assertEquals(2, new DocumentInfo(ps.getPath()).getPageCount());
        // A .txt file gives 0 even when it holds PDF-like text, and so does a path that does not
        // exist.
        assertEquals(0, new DocumentInfo(file("carte.txt", "/Count 3").getPath()).getPageCount());
        assertEquals(0, new DocumentInfo("/absent/carte.pdf").getPageCount());
    }
}
