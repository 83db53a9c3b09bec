/*
 * Tests the student view loaded from its nib through an application shared by all the tests.
 * Lookups fill the fields for the year chosen in the year popup. Printing writes the card PDF,
 * reads back its first page, and counts duplicates in the database. The helper methods that build
 * the card's lines are checked one rule at a time on records built without an editing context.
 * Establishment changes are undone in finally blocks, so later tests see the default
 * establishment.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.apple.yellow.eocontrol.EOClassDescription;
import com.apple.yellow.eocontrol.EOEnterpriseObject;
import com.apple.yellow.eocontrol.EOGenericRecord;
import com.apple.yellow.eocontrol.EOQualifier;
import com.apple.yellow.foundation.NSArray;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/** Looking up a student and printing the card, through the nib-loaded InfosEtudiant; the card's rules. */
public class InfosEtudiantTest {

    private static Session.Application application;
    private static InfosEtudiant view;

    @BeforeClass
    public static void start() {
        application = Session.start();
        view = application.toInfosEtudiant;
    }

    private static void lookUp(String number) {
        Session.lookUp(view, number);
    }

    private static String printedCard() throws Exception {
        // Deleting the file first ensures the PDF read is the one this print wrote; the print must
        // also report opening it.
        new File("target/plaquette.pdf").delete();
        assertTrue(Session.output(() -> view.imprimer(null)).contains("open target/plaquette.pdf\n"));
        PdfReader pdf = new PdfReader("target/plaquette.pdf");
        return new PdfTextExtractor(pdf).getTextFromPage(1);
    }

    private static NSArray fetch(String entity, String qualifier) {
        return application.fetchArrayWithNomTable(entity, EOQualifier.qualifierWithQualifierFormat(qualifier, null), null);
    }

    static EOGenericRecord record(String entity, Object... keysAndValues) {
        // Records come from the entity's class description with no editing context, so they are
        // never registered in one.
        EOEnterpriseObject record = EOClassDescription.classDescriptionForEntityName(entity).createInstanceWithEditingContext(null, null);
        // Arguments alternate key then value, so an odd count fails on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) record.takeValueForKey(keysAndValues[i + 1], (String) keysAndValues[i]);
        return (EOGenericRecord) record;
    }

    @Test
    public void lookingUpANumberShowsTheStudentOfTheChosenYear() {
        lookUp("23456");
        assertEquals("LEROY", view.nom.stringValue());
        assertEquals("Paul", view.prenom.stringValue());
        assertEquals("02/11/1988", view.dateNais.stringValue());
        assertEquals("Niort", view.villeNais.stringValue());
        assertEquals("Licence Histoire  Histoire moderne  3ème année \nD.E.U.G. IUP Sciences et technologies  ", view.libelleDiplome.string());
        assertEquals(59, view.photo.image().TIFFRepresentation().length());
        // With local photos turned off the lookup shows no photo; the setting is switched back on
        // at once.
        application.localPhoto = "NON";
        lookUp("12345");
        application.localPhoto = "OUI";
        assertNull(view.photo.image());

        // Choosing the previous year in the popup changes the diploma text and the large photo;
        // the popup goes back to the current year before the checks.
        application.popupAnnee.selectItemWithTitle("2025");
        lookUp("12345");
        application.popupAnnee.selectItemWithTitle("2026");
        assertEquals("D.U.T. Informatique  1ère année ", view.libelleDiplome.string());
        assertEquals(57, view.bigPhoto.image().TIFFRepresentation().length());

        // An empty number keeps the previous student, while an unknown number clears the name, the
        // diploma and the photo.
        lookUp("");
        assertEquals("DURAND", view.nom.stringValue());
        lookUp("99999");
        assertEquals("", view.nom.stringValue());
        assertEquals("", view.libelleDiplome.string());
        assertNull(view.photo.image());
    }

    @Test
    public void printingWritesTheCardAndCountsItsDuplicates() throws Exception {
        lookUp("12345");
        // The duplicate box is ticked only for this print; each duplicate print adds one to the
        // count for this student and year, first 1 and then 2.
        view.cocheDuplicata.setState(1);
        String card = printedCard();
        view.cocheDuplicata.setState(0);
        for (String line : new String[] { "CARTE D'ETUDIANT 2026 - 2027 DUPLICATA", "Etablissement : 0171463Y", "Nom : DURAND Epouse MARTIN",
            "Nee le 1990-03-14", "<INE> 1234567890A", "Diplome : D.U.T. Informatique  2ème année", "Regime etudiant :  OUI",
            "Immatriculation : 290031700000012\nOrganisme de gestion : LMDE\nCotisation : 215 euros\nDate d'effet : 01/10/2026",
            "Centre payeur : LMDE", "Couverture jusqu'au : 01/10/2027", "Mutuelle : OUI SMECO", "No de quittance : 12 - 15",
            "Photo : <57 bytes>", "Code barre : <", "Signature : <631 bytes>" })
            assertTrue(line + " in\n" + card, card.contains(line));
        NSArray duplicates = fetch("Duplicatas", "numeroEtudiant = 12345 and anneeScol = 2026");
        assertEquals(1, ((Number) ((EOGenericRecord) duplicates.objectAtIndex(0)).valueForKey("nbreCartes")).intValue());

        view.cocheDuplicata.setState(1);
        printedCard();
        view.cocheDuplicata.setState(0);
        duplicates = fetch("Duplicatas", "numeroEtudiant = 12345 and anneeScol = 2026");
        assertEquals(2, ((Number) ((EOGenericRecord) duplicates.objectAtIndex(0)).valueForKey("nbreCartes")).intValue());

        Path settings = Paths.get(application.configFileName());
        byte[] written = Files.readAllBytes(settings);
        try {
            // Removes the file: prefix from the settings for one print, and the signature must
            // still load from the plain path; the original bytes are written back in finally.
            Files.write(settings, new String(written).replace("=file:target/plaquette.pdf", "=target/plaquette.pdf").getBytes());
            assertTrue(printedCard().contains("Signature : <631 bytes>"));
        } finally {
            Files.write(settings, written);
        }
    }

    @Test
    public void printingKeepsAnOldPhotoAndTakesTheTemplateOfTheEstablishment() throws Exception {
        lookUp("23456");
        // Printing without the box copies the student's current photo into the photo table and
        // creates no duplicate row.
        String card = printedCard();
        assertTrue(card, card.startsWith("CARTE D'ETUDIANT 2026 - 2027"));
        assertFalse(card, card.contains("DUPLICATA"));
        EOGenericRecord copied = (EOGenericRecord) fetch("PhotosEtudiants", "noIndividu = 1002").objectAtIndex(0);
        assertEquals(view.datasPhoto, copied.valueForKey("datasPhoto"));
        assertEquals(0, fetch("Duplicatas", "numeroEtudiant = 23456").count());

        // Another establishment switches to another card template, whose heading and establishment
        // code appear on the card.
        application.popupEtablissement.selectItemWithTitle("0171550A");
        try {
            card = printedCard();
        } finally {
            application.popupEtablissement.selectItemWithTitle("0171463Y");
        }
        assertTrue(card, card.startsWith("CARTE D'ETUDIANT IUT 2026 - 2027"));
        assertTrue(card, card.contains("Etablissement : 0171550A"));
    }

    @Test
    public void theDiplomaTextNamesEachDiplomaAndItsYear() {
        // Two rows give two lines joined by a newline; with the second row's type, the line gets
        // the IUP label and no year.
        view.tableVIdiplCarte.setObjectArray(new NSArray(new Object[] {
            record("VIdiplCarte", "typeInscription", 0, "filiere", "Licence", "diplType", "L", "diplVocation", "P", "libelleDipl", "Pro",
                "specialite1", "Reseaux", "anneeSuivie", 3, "diplAnneeMaxi", 3),
            record("VIdiplCarte", "typeInscription", 1, "filiere", "D.E.U.G.", "diplType", "C", "diplVocation", "VP", "libelleDipl", "Sciences",
                "anneeSuivie", 1, "diplAnneeMaxi", 2) }));
        assertEquals("Licence Pro  Reseaux  3ème année \nD.E.U.G. IUP Sciences  ", view.getChaineDiplome());

        view.tableVIdiplCarte.setObjectArray(new NSArray(new Object[] { record("VIdiplCarte", "typeInscription", 4, "filiere", "Licence") }));
        // Inscription type 4 replaces the whole text with the exchange-programme label.
        assertEquals("PROGRAMME D'ECHANGE INTERNATIONAL", view.getChaineDiplome());

        assertEquals("1ère année ", view.recupererAnneeSuiviePourFiliere("D.U.T.", 3, 1));
        assertEquals("4ème année ", view.recupererAnneeSuiviePourFiliere("Master", 4, 5));
        // A Maîtrise IUP course, or a year value of 0, gives an empty year label.
        assertEquals("", view.recupererAnneeSuiviePourFiliere("Maîtrise IUP", 1, 1));
        assertEquals("", view.recupererAnneeSuiviePourFiliere("Licence", 0, 3));
    }

    private static EOGenericRecord student(int affSecu, int ayantDroit, String codeInsee, String libelleOrga, int bourse) {
        return record("VEtudCarte", "affSecu", affSecu, "ayantDroit", ayantDroit, "codeInsee", codeInsee, "libelleOrga", libelleOrga, "bourse", bourse);
    }

    @Test
    public void theRegimeFollowsAffiliationGrantAndSocialSecurityPayment() {
        // One social-security payment row supplies the fee of 215; grant codes 1 and 4 replace the
        // amount with their own labels.
        view.tableVDPaieCarte.setObjectArray(new NSArray(record("VDpaieCarteRestant", "libelleCompte", "SECURITE SOCIALE ETUDIANTS", "detailMontant", 215)));
        assertEquals("Immatriculation : 123\nOrganisme de gestion : LMDE\nCotisation : 215 euros\nDate d'effet : 01/10/2026",
            view.regimeEtudiant(student(1, 0, "123", "LMDE", 0), 2026));
        assertTrue(view.regimeEtudiant(student(1, 0, "123", "LMDE", 1), 2026).contains("\nCotisation : BOURSIER\n"));
        assertTrue(view.regimeEtudiant(student(1, 0, "123", "LMDE", 4), 2026).contains("\nCotisation : AUTRE CAS EXONERATION\n"));
        view.tableVDPaieCarte.setObjectArray(null);
        // With no payment rows and no registration number or office, each unknown shows as ? and
        // the fee as OUI, and the effective date follows the year given.
        assertEquals("Immatriculation : ?\nOrganisme de gestion : ?\nCotisation :  OUI\nDate d'effet : 01/10/2025",
            view.regimeEtudiant(student(1, 0, null, "", 0), 2025));
        application.popupEtablissement.selectItemWithTitle("0350097R");
        try {
            // Under this establishment the fee line is left out altogether.
            assertEquals("Immatriculation : 123\nOrganisme de gestion : LMDE\nDate d'effet : 01/10/2026", view.regimeEtudiant(student(1, 0, "123", "LMDE", 0), 2026));
        } finally {
            application.popupEtablissement.selectItemWithTitle("0171463Y");
        }
        // A dependant gets the dependant fee text, and a student who is neither affiliated nor a
        // dependant gets an empty string.
        assertTrue(view.regimeEtudiant(student(0, 1, null, "MGEN", 0), 2026).startsWith("Immatriculation : ?\nCotisation : Ayant droit"));
        assertEquals("", view.regimeEtudiant(student(0, 0, "123", "MGEN", 0), 2026));

        // Affiliation wins over the dependant code. When not affiliated, code 1 gives NON with the
        // dependant note, -1 gives OUI, -2 gives OUI exonerated, and 0 gives NON.
        assertEquals(" OUI", view.testRegime(student(1, 1, null, null, 0)));
        assertEquals(" NON (ayant droit)", view.testRegime(student(0, 1, null, null, 0)));
        assertEquals(" OUI", view.testRegime(student(0, -1, null, null, 0)));
        assertEquals(" OUI (exonéré)", view.testRegime(student(0, -2, null, null, 0)));
        assertEquals(" NON", view.testRegime(student(0, 0, null, null, 0)));

        // The office name is used for an affiliated student or a dependant when it is not empty;
        // otherwise the result is Autre.
        assertEquals("LMDE", view.recupererCentrePayeur(student(1, 0, null, "LMDE", 0), 2026));
        assertEquals("Autre", view.recupererCentrePayeur(student(1, 0, null, null, 0), 2026));
        assertEquals("MGEN", view.recupererCentrePayeur(student(0, 1, null, "MGEN", 0), 2026));
        assertEquals("Autre", view.recupererCentrePayeur(student(0, 1, null, "", 0), 2026));
        assertEquals("Autre", view.recupererCentrePayeur(student(0, 0, null, "MGEN", 0), 2026));
    }

    @Test
    public void theMutualInsuranceIsNamedWhenThereIsOne() {
        assertEquals("OUI SMECO", view.mutuelle(record("VEtudCarte", "libelleMut", "SMECO")));
        assertEquals("NON", view.mutuelle(record("VEtudCarte")));
        // The text <null> counts as no mutual insurance, the same as a missing value.
        assertEquals("NON", view.mutuelle(record("VEtudCarte", "libelleMut", "<null>")));
    }

    @Test
    public void theIneShowsOnlyWithoutReregistration() {
        // The INE shows unless reregistration is O; the *nil* marker and a missing key both count
        // as not reregistered.
        EOGenericRecord firstRegistration = record("VEtudCarte", "codeIne", "1234567890A", "reimmatriculation", "*nil*");
        assertEquals("1234567890A", view.codeIne(firstRegistration));
        assertEquals("<INE>", view.testIne(firstRegistration));
        assertEquals("<INE>", view.testIne(record("VEtudCarte", "codeIne", "1234567890A")));
        EOGenericRecord reregistered = record("VEtudCarte", "codeIne", "1234567890A", "reimmatriculation", "O");
        assertEquals("", view.codeIne(reregistered));
        assertEquals("", view.testIne(reregistered));
    }

    @Test
    public void theMarriedNameAndTheAgreementFollowTheTitle() {
        // The married name shows only for MME with a married name set. The agreement ending is e
        // unless the title is M., which includes a null title.
        assertEquals("Epouse MARTIN", view.testEpouse(record("VEtudCarte", "civilite", "MME", "nomMarital", "MARTIN")));
        assertEquals("", view.testEpouse(record("VEtudCarte", "civilite", "MME")));
        assertEquals("", view.testEpouse(record("VEtudCarte", "civilite", "M.", "nomMarital", "MARTIN")));
        assertEquals("", view.accordCivilite("M."));
        assertEquals("e", view.accordCivilite("MME"));
        assertEquals("e", view.accordCivilite(null));
    }

    @Test
    public void theReceiptListsEachPayment() {
        view.tablePaiementCarte.setObjectArray(new NSArray(new Object[] { record("Paiement", "paieNumero", 12), record("Paiement", "paieNumero", 15),
            record("Paiement", "paieNumero", 20) }));
        // Receipt numbers are joined by " - " after the label, and no rows give an empty string.
        assertEquals("No de quittance : 12 - 15 - 20", view.quittanceEtudiant());
        view.tablePaiementCarte.setObjectArray(null);
        assertEquals("", view.quittanceEtudiant());
    }

    @Test
    public void theCardDatesAreNeverBeforeTheirEffectiveDates() {
        // An enrolment date before the year's fixed start date is raised to that date, while a
        // later one is kept; the coverage date is likewise never before its fixed date in the
        // following year.
        assertEquals("17/12/2026", view.recupererDateInscription(application.stringToDate("17/12/2026", "%d/%m/%Y"), 2026));
        assertEquals("01/09/2026", view.recupererDateInscription(application.stringToDate("15/08/2026", "%d/%m/%Y"), 2026));
        assertEquals("01/10/2027", view.recupererDateCouverture(application.stringToDate("17/12/2026", "%d/%m/%Y"), 2026));
        assertEquals("02/11/2027", view.recupererDateCouverture(application.stringToDate("02/11/2027", "%d/%m/%Y"), 2026));
    }
}
