/*
 * Tests the after-sales photo panel through the application's shared views. A lookup loads a
 * student into InfosEtudiant, and openPanel queues the panel's events and opens it. The panel's
 * printed output lists the student and the stored photos, newest first. Associating the selected
 * photo replaces or creates the student's stored photo and updates the shown image. With no row
 * selected, or a row without photo data, associating prints an error and changes nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.apple.yellow.application.NSImageView;
import com.apple.yellow.eocontrol.EOGenericRecord;
import com.apple.yellow.eocontrol.EOQualifier;
import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSData;

import org.junit.BeforeClass;
import org.junit.Test;

/** The after-sales photo panel, through Superviseur, GestionSAV and InfosEtudiant as the nibs join them. */
public class GestionSAVTest {

    private static Session.Application application;
    private static InfosEtudiant view;
    private static GestionSAV sav;

    @BeforeClass
    public static void start() {
        application = Session.start();
        view = application.toInfosEtudiant;
        sav = application.toGestionSAV;
    }

    private static void lookUp(String number) {
        Session.lookUp(view, number);
    }

    /** Clicks the main window's button, then types the events in the panel. */
    private static String openPanel(String... events) {
        // Events must be queued before the panel opens because it runs modally and consumes them;
        // the last event closes it so that the call returns.
        Session.events(events);
        return Session.output(() -> sav.getInfosSAV(null));
    }

    private static int size(NSImageView view) {
        // Gives an image's size in bytes, or 0 when no image is shown, so the tests can tell
        // photos apart by size.
        return view.image() == null ? 0 : view.image().TIFFRepresentation().length();
    }

    private static NSArray storedPhotos(int noIndividu) {
        return application.fetchArrayWithNomTable("PhotosEtudiants", EOQualifier.qualifierWithQualifierFormat("noIndividu = %@", new NSArray(noIndividu)), null);
    }

    @Test
    public void thePanelShowsTheStudentAndItsPhotosNewestFirst() {
        lookUp("12345");
        String printed = openPanel("btnFermer");
        // The first row is selected by default, so the shown photo is the newest one.
        assertTrue(printed, printed.startsWith("--- Photos SAV ---\netudNumero: 12345\netudNom: DURAND\netudPrenom: Marie\nnoIndividu: 1001\n"
            + "etudPhoto: 77 bytes\ntablePhotosSAV: selected [0]\n  0: 2026-10-12 14:30:00 +0200\n  1: 2026-09-10 09:00:00 +0200\n  2: 2026-08-28 11:15:00 +0200\n"));

        // An empty lookup leaves no student, so opening the panel prints nothing and the panel
        // stays hidden.
        lookUp("");
        sav.panelSAV.orderOut(null);
        assertEquals("", openPanel("btnFermer"));
        assertFalse(sav.panelSAV.isVisible());
    }

    @Test
    public void selectingARowShowsThatPhoto() {
        lookUp("12345");
        String printed = openPanel("tablePhotosSAV 1", "btnFermer");
        // Selecting row 1 shows that row's photo instead of the newest one.
        assertTrue(printed, printed.contains("etudPhoto: 69 bytes\ntablePhotosSAV: selected [1]\n"));
        assertEquals(69, size(sav.etudPhoto));
    }

    @Test
    public void associatingReplacesTheStudentPhotoOrMakesIt() {
        lookUp("12345");
        openPanel("tablePhotosSAV 1", "btnAssocierSAV", "btnFermer");
        assertEquals(69, size(view.photo));
        // Associating leaves exactly one stored row for the individual, now holding the chosen
        // photo's bytes, and a new lookup shows it large.
        assertEquals(1, storedPhotos(1001).count());
        assertEquals(69, ((NSData) ((EOGenericRecord) storedPhotos(1001).objectAtIndex(0)).valueForKey("datasPhoto")).length());
        lookUp("12345");
        assertEquals(69, size(view.bigPhoto));

        lookUp("34567");
        assertEquals(0, size(view.photo));
        // With no row clicked, the default first row is associated, and a student with no photo
        // gets a stored row created.
        openPanel("btnAssocierSAV", "btnFermer");
        assertEquals(99, size(view.photo));
        assertEquals(1, storedPhotos(1003).count());
    }

    @Test
    public void withNoPhotoSelectedNothingIsAssociated() {
        lookUp("12345");
        int shown = size(view.photo);
        // The bare table event clears the selection, so associating prints an error and the shown
        // photo stays the same, even after a new lookup.
        String printed = openPanel("tablePhotosSAV", "btnAssocierSAV", "btnFermer");
        assertTrue(printed, printed.contains("*** ERREUR: PAS de PHOTO !!!\n"));
        assertEquals(shown, size(view.photo));
        lookUp("12345");
        assertEquals(shown, size(view.photo));

        openPanel("tablePhotosSAV 1", "btnFermer");
        EOGenericRecord selected = (EOGenericRecord) sav.tablePhotosSAV.selectedObjects().objectAtIndex(0);
        Object data = selected.valueForKey("datasPhoto");
        // Removes the selected row's data and tells the panel the selection changed; the data is
        // put back right after the call so later tests still see it.
        selected.takeValueForKey(null, "datasPhoto");
        sav.displayGroupDidChangeSelection(sav.tablePhotosSAV);
        printed = Session.output(() -> sav.associerAcquisitionSAV(null));
        selected.takeValueForKey(data, "datasPhoto");
        assertTrue(printed, printed.contains("*** ERREUR: PAS de PHOTO !!!\n"));
        assertEquals(shown, size(view.photo));
    }
}
