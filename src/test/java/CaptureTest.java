/*
 * Runs the photo-capture flow end to end on one application session started once for the class.
 * Each capture deletes the output photo, asks the application to open acquisition, and polls until
 * the written file matches the reference camera image byte for byte. The tests check four things.
 * A second capture ends the first capture process while a new one runs. A configuration without
 * the launcher setting only prints usage. Associating stores the photo on the view and in the
 * database. Quitting ends the capture process and marks the application terminated.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.apple.yellow.eocontrol.EOGenericRecord;
import com.apple.yellow.eocontrol.EOQualifier;
import com.apple.yellow.foundation.NSData;
import com.apple.yellow.foundation.NSMutableDictionary;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Taking a photo with the camera, giving it to the student, quitting; through Superviseur and InfosEtudiant. */
public class CaptureTest {

    /**
     * The capture process is expected to write this file, and capture() compares it with the
     * reference camera bytes.
     */
    private static final File PHOTO = new File("target/photo.jpg");
    private static Session.Application application;
    private static byte[] camera;

    @BeforeClass
    public static void start() throws Exception {
        application = Session.start();
        camera = Files.readAllBytes(Paths.get("stubs/data/camera.jpg"));
    }

    @After
    public void endCapture() {
        // Kills any capture process a test left running, so the next test starts without one; the
        // null check covers tests that never start a process or clear the reference.
        if (application.getProcess() != null) application.getProcess().destroy();
    }

    private static void capture() throws Exception {
        PHOTO.delete();
        application.ouvrirAcquisition(null);
        // Polls every 100 ms for at most 200 rounds, about twenty seconds in all, and stops early
        // once the file is at least as long as the reference; a shorter or different file then
        // fails the byte comparison below.
        for (int i = 0; i < 200 && PHOTO.length() < camera.length; i++) Thread.sleep(100);
        assertArrayEquals(camera, Files.readAllBytes(PHOTO.toPath()));
    }

    @Test
    public void aCaptureWritesTheCameraPictureAndEndsTheCaptureStillRunning() throws Exception {
        capture();
        Process first = application.getProcess();
        assertTrue(first.isAlive());
        capture();
        // Starting the second capture must end the first process within ten seconds, while the
        // newly started one stays alive.
        assertTrue(first.waitFor(10, TimeUnit.SECONDS));
        assertTrue(application.getProcess().isAlive());
    }

    public static class WithoutLauncher extends Session.Application {
        public String configFileName() {
            try {
                File config = File.createTempFile("Mountain", ".config");
                // Copies the real settings into a temporary file, dropping every line that starts
                // with PHOTO_LANCEUR, so the application sees that one setting missing.
                Files.write(config.toPath(), Files.readAllLines(Paths.get(super.configFileName())).stream().filter(line -> !line.startsWith("PHOTO_LANCEUR")).toList());
                return config.getPath();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void withASettingMissingOnlyTheUsageIsPrinted() {
        WithoutLauncher withoutLauncher = new WithoutLauncher();
        String printed = Session.output(() -> withoutLauncher.ouvrirAcquisition(null));
        assertTrue(printed, printed.startsWith("Arguments : -u:PHOTO_URL_CAMERA_1"));
        assertNull(withoutLauncher.getProcess());
    }

    @Test
    public void associatingGivesTheCapturedPictureToTheStudent() throws Exception {
        InfosEtudiant view = application.toInfosEtudiant;
        Session.lookUp(view, "34567");
        // Clearing the process reference first means associating with no capture leaves the view's
        // photo empty.
        application.myProcess = null;
        view.associerAcquisition(null);
        assertNull(view.photo.image());

        capture();
        view.associerAcquisition(null);
        assertEquals(camera.length, view.photo.image().TIFFRepresentation().length());
        view.getInfosEtudiant(null);
        assertEquals(camera.length, view.bigPhoto.image().TIFFRepresentation().length());
        EOGenericRecord stored = (EOGenericRecord) application.fetchArrayWithNomTable("PhotosEtudiants",
            EOQualifier.qualifierWithQualifierFormat("noIndividu = 1003", null), null).objectAtIndex(0);
        assertEquals(new NSData(camera), stored.valueForKey("datasPhoto"));
        // Associating must also commit its work, so no transaction may stay open afterwards.
        assertFalse(application.adaptorContext().hasOpenTransaction());

        NSMutableDictionary wrong = new NSMutableDictionary();
        // A non-numeric individual number makes the procedure fail, so the call returns false and
        // prints the procedure's error line.
        wrong.setObjectForKey("douze", "noindividu");
        String printed = Session.output(() -> assertFalse(application.executeProcedureSansCommit("insPhotoEtudiant", wrong)));
        assertTrue(printed, printed.contains("*** ERREUR: Echec de la procedure <insPhotoEtudiant> :\n"));
    }

    @Test
    public void quittingEndsTheCaptureAndTheProgram() throws Exception {
        capture();
        Process capture = application.getProcess();
        application.quitterApplication(null);
        assertTrue(capture.waitFor(10, TimeUnit.SECONDS));
        // The capture process must be gone within ten seconds and the application flagged as
        // terminated.
        assertTrue(application.terminated);
    }
}
