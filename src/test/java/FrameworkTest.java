/*
 * Checks the framework's services through a minimal application subclass and a module built on the
 * alert nib. Alert panels print their text and return the number of the clicked button. Modules
 * load their nib and stack modal panels. The database helpers fetch, delete, run SQL, draw
 * sequence keys and call stored procedures. Parameters are read from the configuration file before
 * the table, and reports are rendered to a temporary PDF. Session.events queues simulated user
 * events for the next modal run, and Session.output captures what a call prints. One application
 * instance is built before any test and shared by all of them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.apple.yellow.application.NSPanel;
import com.apple.yellow.eoaccess.EOEntity;
import com.apple.yellow.eoaccess.EOModelGroup;
import com.apple.yellow.eocontrol.EOEnterpriseObject;
import com.apple.yellow.eocontrol.EOGenericRecord;
import com.apple.yellow.eocontrol.EOQualifier;
import com.apple.yellow.eocontrol.EOSortOrdering;
import com.apple.yellow.eointerface.EODisplayGroup;
import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSData;
import com.apple.yellow.foundation.NSDictionary;
import com.apple.yellow.foundation.NSGregorianDate;
import com.apple.yellow.foundation.NSMutableDictionary;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** The services CRIWinApplication and its framework offer an application and its modules. */
public class FrameworkTest {

    /** An application of the framework; it names the sequence of Duplicatas. */
    public static class Application extends CRIWinApplication {
        Application() {
            // Initialisation happens in the constructor, so one new Application is a fully started
            // framework application for every test.
            initApplication();
        }

        public String mainModelName() {
            return "Mountain";
        }

        public String configFileName() {
            return pathForFile("Mountain.config");
        }

        public String configTableName() {
            return "GarnucheParametres";
        }

        public String getApplicationName() {
            return "Mountain";
        }

        public String getSequenceNameForEntity(EOEntity entity) {
            // Only Duplicatas gets a sequence name; any other entity gets null, and the failure
            // test shows that getNewPrimaryKeyForEntity then returns null for it.
            return entity.name().equals("Duplicatas") ? "DUPLICATAS_SEQ" : null;
        }
    }

    /** A module on an existing nib. */
    public static class Module extends CRIAppModule {
        /**
         * The tests run this panel modally, so it must be set once the nib has loaded.
         */
        NSPanel toPanel;
        /**
         * These counters are raised by the two hooks below, so tests can see how many times the
         * nib loaded and how many times the window closed.
         */
        int loads, closings;

        public String getNibName() {
            return "CRIAlertPanel";
        }

        public void initObjet() {
            loads++;
        }

        public void executeBeforeWindowClose() {
            closings++;
        }
    }

    private static Application application;

    @BeforeClass
    public static void start() {
        application = new Application();
    }

    private static EOQualifier qualifier(String format, Object... arguments) {
        // Wraps the varargs in an NSArray, so the %@ placeholders in the format take the arguments
        // in order.
        return EOQualifier.qualifierWithQualifierFormat(format, new NSArray(arguments));
    }

    /**
     * Builds the argument dictionary for the photo-insertion procedure, with three fixed bytes as
     * the photo; the failure tests pass a null individual number to make the call fail.
     */
    private static NSMutableDictionary photo(Object noIndividu) {
        NSMutableDictionary arguments = new NSMutableDictionary();
        arguments.setObjectForKey(noIndividu, "noindividu");
        arguments.setObjectForKey(new NSGregorianDate(), "dateprise");
        arguments.setObjectForKey(new NSData(new byte[] { 1, 2, 3 }), "datasphoto");
        return arguments;
    }

    private static void saveParameter(String key, String value) {
        // Creates one parameter row and saves it at once through the application's shared editing
        // context.
        EOEnterpriseObject parameter = application.newObjectInEntity("GarnucheParametres");
        parameter.takeValueForKey(key, "paramKey");
        parameter.takeValueForKey(value, "paramValue");
        application.editingContext().saveChanges();
    }

    /**
     * Queues the events, runs the alert, then reads the answer the alert stored in the one-element
     * array, since a lambda cannot assign a local variable.
     */
    private static int answer(Runnable alert, int[] answer, String... events) {
        Session.events(events);
        alert.run();
        return answer[0];
    }

    @Test
    public void alertsPrintTheirTextAndAnswerTheButtonClicked() {
        int[] answer = new int[1];
        // The event is queued before the panel opens, so the modal run clicks the second button
        // and the call returns 2.
        Session.events("button2");
        String printed = Session.output(() -> answer[0] = CRIAlertPanel.showQuestion("Carte", "Imprimer ?\nLa carte part.", "Oui", "Non"));
        assertEquals(2, answer[0]);
        // Only the output up to the title's second occurrence is compared. In it the icon is
        // reported by its size, the text keeps its newline, and each button shows its label.
        assertEquals("--- Carte ---\nicon: 48 bytes\ntextView: Imprimer ?\nLa carte part.\nbutton1: (Oui) 0\nbutton2: (Non) 0\n", printed.substring(0, printed.indexOf("--- Carte ---", 1)));

        // Closing a panel without a click answers the number of its last button: 3 for a
        // three-button question and 1 for a single-button alert.
        assertEquals(3, answer(() -> answer[0] = CRIAlertPanel.showQuestion("Carte", "Imprimer ?", "Oui", "Non", "Annuler"), answer, "close toPanel"));
        assertEquals(1, answer(() -> answer[0] = CRIAlertPanel.showInformation("Carte", "Imprimée", "OK"), answer, "button1"));
        assertEquals(1, answer(() -> answer[0] = CRIAlertPanel.showError("Carte", "Pas imprimée", "OK"), answer, "close toPanel"));
        assertEquals(1, answer(() -> answer[0] = CRIAlertPanel.showAttention("Carte", "Déjà imprimée", "OK"), answer, "close toPanel"));
        assertEquals(2, answer(() -> answer[0] = application.askMessage("Imprimer ?", "Oui", "Non"), answer, "button2"));
        assertEquals(1, answer(() -> answer[0] = application.askMessage("Imprimer ?", "Oui", "Non", "Annuler"), answer, "button1"));
        // Three close events are queued, one for each message, because each of the three messages
        // runs its own panel.
        Session.events("close toPanel", "close toPanel", "close toPanel");
        printed = Session.output(() -> {
            application.alertMessage("a");
            application.infoMessage("i");
            application.errorMessage("e");
        });
        // The warning prints first under its own title; information uses the application name as
        // its title, and error uses the problem title.
        assertTrue(printed, printed.startsWith("--- ATTENTION ---\n") && printed.contains("--- Mountain ---\n") && printed.contains("--- PROBLEME ---\n"));
    }

    @Test
    public void modulesLoadTheirNibAndRunTheirPanelsModally() {
        Module module = new Module();
        // getInstance returns the first module it was given and keeps returning it for later new
        // modules, so its nib loads only once.
        assertSame(module, CRIAppModule.getInstance(module));
        assertSame(module, CRIAppModule.getInstance(new Module()));
        assertEquals(1, module.loads);
        Module unique = new Module();
        // getUniqueInstance hands back the module passed to it and loads the nib on each call, so
        // two calls give two loads.
        assertSame(unique, CRIAppModule.getUniqueInstance(unique));
        CRIAppModule.getUniqueInstance(unique);
        assertEquals(2, unique.loads);

        Session.events("textView texte", "close toPanel");
        // The modal run consumes the queued events, first text typed into the view and then a
        // close, which runs the before-close hook once and hides the panel.
        module.openModalPanel(module.toPanel);
        assertFalse(module.toPanel.isVisible());
        assertEquals(1, module.closings);

        Session.events("close toPanel", "close toPanel");
        // Non-blocking modal panels stack, and the one opened last becomes the key window.
        module.openModalPanelNonBlock(module.toPanel);
        unique.openModalPanelNonBlock(unique.toPanel);
        assertSame(unique.toPanel, application.keyWindow());
        module.toPanel.orderOut(null);
        unique.toPanel.orderOut(null);
        // Reactivating the application shows again every panel still open modally, even panels
        // that were ordered out.
        application.applicationDidBecomeActive(null);
        assertTrue(module.toPanel.isVisible() && unique.toPanel.isVisible());
        // continueModal ends this module's modal run and hides its panel, so the next reactivation
        // shows only the other panel.
        unique.continueModal();
        assertFalse(unique.toPanel.isVisible());
        module.toPanel.orderOut(null);
        application.applicationDidBecomeActive(null);
        assertTrue(module.toPanel.isVisible());
        assertFalse(unique.toPanel.isVisible());
        // Extra continueModal calls after the last panel leave nothing visible and no key window.
        for (int i = 0; i < 3; i++) module.continueModal();
        assertFalse(module.toPanel.isVisible());
        assertNull(application.keyWindow());
    }

    @Test
    public void databaseServicesFetchWriteAndCallTheDatabase() {
        assertTrue(application.isConnected());
        assertEquals("Utilisateur", application.mainEntityName());
        assertEquals("admin@localhost", application.contactMail());

        EODisplayGroup group = new EODisplayGroup();
        // Sorting by student number in descending order with the last flag set makes the highest
        // number the first selected object.
        application.fetchTable(group, "Etudiant", null, new NSArray(EOSortOrdering.sortOrderingWithKey("etudNumero", EOSortOrdering.CompareDescending)), true);
        assertEquals(3, group.displayedObjects().count());
        EOGenericRecord last = (EOGenericRecord) group.selectedObjects().objectAtIndex(0);
        assertEquals(34567, ((Number) last.valueForKey("etudNumero")).intValue());
        last.takeValueForKey(9, "noIndividu");
        // Once viderTable has run, the group is empty and the unsaved change made just above is
        // gone from the record.
        application.viderTable(group);
        assertEquals(0, group.allObjects().count());
        assertEquals(1003, ((Number) last.valueForKey("noIndividu")).intValue());

        NSArray students = application.fetchArrayWithNomTable("VEtudCarte", qualifier("anneeScolaire = %@", 2026),
            new NSArray(EOSortOrdering.sortOrderingWithKey("nom", EOSortOrdering.CompareAscending)));
        assertEquals("[DURAND, LEROY, SMITH]", ((NSArray) students.valueForKey("nom")).toString());

        saveParameter("MOUNTAIN_ESSAI", "un");
        saveParameter("MOUNTAIN_ESSAI", "deux");
        // Both rows saved under the test key match, so the delete count is 2 and a new fetch finds
        // none.
        assertEquals(2, application.deleteFromEntity("GarnucheParametres", qualifier("paramKey = 'MOUNTAIN_ESSAI'")));
        assertEquals(0, application.fetchArrayWithNomTable("GarnucheParametres", qualifier("paramKey = 'MOUNTAIN_ESSAI'"), null).count());

        EOEntity entity = EOModelGroup.defaultGroup().entityNamed("VEtudCarte");
        // The row from raw SQL is keyed by the attributes passed, matched to the selected columns
        // in order.
        NSDictionary row = application.executeSQLQuery("SELECT NOM, PRENOM FROM V_ETUD_CARTE WHERE NUMERO_HISTORIQUE = 501",
            new NSArray(new Object[] { entity.attributeNamed("nom"), entity.attributeNamed("prenom") }));
        assertEquals("{nom=DURAND, prenom=Marie}", row.toString());
        // The sequence starts at 7, so the first two keys drawn for Duplicatas are 7 and 8.
        application.executeSQLQuery("CREATE SEQUENCE DUPLICATAS_SEQ START WITH 7", new NSArray());
        assertEquals(7, application.getNewPrimaryKeyForEntity("Duplicatas").intValue());
        assertEquals(8, application.getNewPrimaryKeyForEntity("Duplicatas").intValue());

        // Each form of executeProcedure is tried once. Individual 1001 is sent twice, yet three
        // stored photos are expected, and the last one holds the bytes passed.
        assertTrue(application.executeProcedure("insPhotoEtudiant", photo(1003)));
        assertNull(application.executedProcResult().objectForKey(CRIWinApplication.ERROR_KEY));
        assertTrue(application.executeProcedure(new NSMutableDictionary(), "insPhotoEtudiant", photo(1002)));
        assertTrue(application.executeProcedure(application.editingContext(), "insPhotoEtudiant", photo(1001)));
        assertNotNull(application.executeProcedureAvecDicoRetour(application.editingContext(), "insPhotoEtudiant", photo(1001)));
        NSArray photos = application.fetchArrayWithNomTable("PhotosEtudiants", null, null);
        assertEquals(3, photos.count());
        assertEquals(new NSData(new byte[] { 1, 2, 3 }), ((EOGenericRecord) photos.objectAtIndex(2)).valueForKey("datasPhoto"));

        // Only the row saved inside the committed transaction must remain; the one saved inside
        // the rolled-back transaction must not reach the table.
        application.beginTransaction();
        saveParameter("MOUNTAIN_ESSAI", "annule");
        application.rollbackTransaction();
        application.beginTransaction();
        saveParameter("MOUNTAIN_ESSAI", "garde");
        application.commitTransaction();
        assertEquals("[garde]", application.appConfig().valuesForKey("MOUNTAIN_ESSAI").toString());
        application.deleteFromEntity("GarnucheParametres", qualifier("paramKey = 'MOUNTAIN_ESSAI'"));
    }

    @Test
    public void databaseServicesReportTheirFailures() {
        EODisplayGroup group = new EODisplayGroup();
        application.fetchTable(group, "Etudiant", null, null, true);
        // An unknown entity prints an error and empties the group, which held rows from the fetch
        // before, instead of throwing.
        String printed = Session.output(() -> application.fetchTable(group, "Inconnu", null, null, true));
        assertTrue(printed, printed.contains("*** ERREUR: Echec de recuperation des donnees sur la table <Inconnu> "));
        assertEquals(0, group.displayedObjects().count());
        // A text value compared with the numeric column fails when the fetch runs and prints the
        // same kind of error for that table.
        printed = Session.output(() -> application.fetchTable(group, "PhotosEtudiants", qualifier("noIndividu = 'douze'"), null, true));
        assertTrue(printed, printed.contains("*** ERREUR: Echec de recuperation des donnees sur la table <PhotosEtudiants> :\n"));

        // A delete on an unknown entity gives -1; a missing sequence or an unknown entity gives a
        // null key, and an unknown entity gives no new object.
        assertEquals(-1, application.deleteFromEntity("Inconnu", null));
        assertNull(application.getNewPrimaryKeyForEntity("Paiement"));
        assertNull(application.getNewPrimaryKeyForEntity("Inconnu"));
        assertNull(application.newObjectInEntity("Inconnu"));

        // A null individual number makes the procedure fail, and the error is stored under
        // ERROR_KEY in the application's result dictionary; an unknown procedure stores its error
        // in the dictionary passed in.
        assertFalse(application.executeProcedure("insPhotoEtudiant", photo(null)));
        assertNotNull(application.executedProcResult().objectForKey(CRIWinApplication.ERROR_KEY));
        NSMutableDictionary results = new NSMutableDictionary();
        assertFalse(application.executeProcedure(results, "inconnue", photo(1001)));
        assertNotNull(results.objectForKey(CRIWinApplication.ERROR_KEY));
        printed = Session.output(() -> {
            // With an editing context the failure is printed with the adaptor exception; the
            // boolean form returns false and the dictionary-returning form returns null.
            assertFalse(application.executeProcedure(application.editingContext(), "insPhotoEtudiant", photo(null)));
            assertNull(application.executeProcedureAvecDicoRetour(application.editingContext(), "insPhotoEtudiant", photo(null)));
        });
        assertTrue(printed, printed.contains("*** ERREUR: Echec de la procedure <insPhotoEtudiant> EOGeneralAdaptorException: "));
    }

    @Test
    public void parametersComeFromTheFileElseFromTheTable() {
        CRIParameters parameters = application.appConfig();
        // The table value saved here for GARNUCHE_SISE is ignored because the file already sets
        // that key. A key that exists only in the table is still found, whatever the case of the
        // key.
        saveParameter("GARNUCHE_SISE", "0000000X");
        saveParameter("Mountain_Essai", "vrai");
        assertEquals("[0171463Y]", parameters.valuesForKey("GARNUCHE_SISE").toString());
        // A key listed several times gives all its values in order, and valueForKey returns the
        // first of them.
        assertEquals("[0171463Y, 0171550A, 0350097R]", parameters.valuesForKey("garnuche_etablissement").toString());
        assertEquals("0171463Y", parameters.valueForKey("GARNUCHE_ETABLISSEMENT"));
        assertNull(parameters.valueForKey("ABSENT"));
        assertEquals(2026, parameters.intValueForKey("GARNUCHE_ANNEE_REFERENCE"));
        // intValueForKey gives -1 both for a missing key and for a value that is not a number.
        assertEquals(-1, parameters.intValueForKey("ABSENT"));
        assertEquals(-1, parameters.intValueForKey("GARNUCHE_SISE"));
        assertTrue(parameters.booleanValueForKey("GARNUCHE_PHOTO"));
        assertTrue(parameters.booleanValueForKey("MOUNTAIN_ESSAI"));
        // booleanValueForKey is false for a missing key as well as for a key whose value does not
        // read as true.
        assertFalse(parameters.booleanValueForKey("GARNUCHE_ABREVIATION"));
        assertFalse(parameters.booleanValueForKey("ABSENT"));
    }

    @Test
    public void aReportIsRenderedToATemporaryPdfAndOpened() throws Exception {
        NSArray rows = application.fetchArrayWithNomTable("VEtudCarte", qualifier("numeroHistorique = 501"), null);
        NSMutableDictionary parameters = new NSMutableDictionary();
        parameters.setObjectForKey(2026, "annee1");
        parameters.setObjectForKey("DURAND", "nomEtud");
        boolean[] printed = new boolean[1];
        // printPDFReport writes a file named with dtdoc in the temporary directory and prints an
        // open command with its path; the path is then cut after the five-character command word
        // so the first page can be read.
        String opened = Session.output(() -> printed[0] = application.printPDFReport(application.pathForFile("plaquette.rpt"), rows, parameters));
        assertTrue(printed[0]);
        assertTrue(opened, opened.startsWith("open " + new File(System.getProperty("java.io.tmpdir"), "dtdoc").getPath()));
        String text = new PdfTextExtractor(new PdfReader(opened.substring(5).trim())).getTextFromPage(1);
        assertTrue(text, text.startsWith("CARTE D'ETUDIANT 2026 - "));
        assertTrue(text, text.contains("Numero etudiant : 12345\nNom : DURAND"));
        // A report file that does not exist gives false.
        assertFalse(application.printPDFReport("Resources/absent.rpt", rows, parameters));
    }
}
