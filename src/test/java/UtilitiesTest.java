/*
 * Checks helper classes one at a time. CRIDataSource is tested for sorted rows, searches and row
 * moves, and CRITableView for its single column and key forwarding. StringCtrl is tested for text
 * rules, DateCtrl for date completion, parsing and comparison, FileCtrl for file naming and moves,
 * and CRIStringTokenizer for whole-string delimiters. Superviseur's own date and text helpers are
 * checked last. YEAR and MONTH hold today's date, so expectations for partial dates follow the day
 * the tests run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.apple.yellow.application.NSEvent;
import com.apple.yellow.application.NSTableView;
import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSGregorianDate;
import com.apple.yellow.foundation.NSMutableDictionary;

import java.io.File;
import java.nio.file.Files;
import java.util.NoSuchElementException;

import org.junit.Test;

/** Table helpers and the utilities of the framework and of Superviseur. */
public class UtilitiesTest {

    /**
     * Current year, and the current month passed through formatterMois, which together fill what
     * dateCompletion takes from today.
     */
    private static final int YEAR = new NSGregorianDate().yearOfCommonEra();
    private static final String MONTH = DateCtrl.formatterMois(String.valueOf(new NSGregorianDate().monthOfYear()));

    /**
     * A record whose "nom" key is the sort and search key of the data source below.
     */
    private static NSMutableDictionary record(Object name) {
        NSMutableDictionary record = new NSMutableDictionary();
        record.setObjectForKey(name, "nom");
        return record;
    }

    @Test
    public void theDataSourceKeepsItsRowsSortedOnItsKeyColumn() {
        CRIDataSource source = new CRIDataSource("nom");
        // Sorting ignores case: "durand" lands between "Aubert" and "leroy", and "Martin" comes
        // last.
        source.addRows(new NSArray(new Object[] { record("durand"), record("Martin"), record("Aubert"), record("leroy") }));
        assertEquals("[Aubert, durand, leroy, Martin]", ((NSArray) source.records().valueForKey("nom")).toString());
        assertEquals(4, source.numberOfRowsInTableView(null));
        assertEquals("durand", source.tableViewObjectValueForLocation(null, null, 1));
        // With true the search matches a prefix regardless of case, so "MAR" finds Martin at row
        // 3. With false it needs the whole value, so "Leroy" finds row 2 while "Ler" gives -1.
        assertEquals(3, source.findRowWithString("MAR", true));
        assertEquals(2, source.findRowWithString("Leroy", false));
        assertEquals(-1, source.findRowWithString("Ler", false));
        assertEquals(1, source.findRowWithValue("DURAND"));
        // A row past the end gives null, and recordsAtRows skips the out-of-range 9, returning two
        // records.
        assertNull(source.recordAtRow(4));
        assertEquals(2, source.recordsAtRows(new NSArray(new Object[] { 0, 9, 3 })).count());

        // upRow swaps row 2 with the row above and returns the new index. At row 0 it returns -1.
        assertEquals(1, source.upRow(2));
        // The move is not followed by a re-sort, so the order no longer follows the key.
        assertEquals("[Aubert, leroy, durand, Martin]", ((NSArray) source.records().valueForKey("nom")).toString());
        assertEquals(-1, source.upRow(0));
        assertEquals(4, source.downRow(3));
        source.removeRows(new NSArray(new Object[] { 0, 3 }));
        assertEquals("[durand, leroy]", ((NSArray) source.records().valueForKey("nom")).toString());
        // Adding re-sorts the rows, so the record keyed by the number 7 comes ahead of the names
        // and is found at row 0.
        source.addRows(new NSArray(record(7)));
        assertEquals(0, source.findRowWithValue(7));
        source.removeAllRows();
        assertEquals(0, source.records().count());
    }

    @Test
    public void theTableViewHasOneColumnAndPassesKeysToItsListener() {
        CRITableView table = new CRITableView();
        assertEquals(1, table.tableColumns().count());
        NSEvent[] received = new NSEvent[1];
        table.setEventListener((NSTableView tableView, NSEvent event) -> {
            received[0] = event;
            return true;
        });
        NSEvent key = new NSEvent();
        // keyUp hands the very same event object to the listener set above.
        table.keyUp(key);
        assertSame(key, received[0]);
    }

    @Test
    public void stringCtrlRules() {
        // formatName turns each hyphenated first-name part into an initial with a dot and
        // capitalises the surname. The Object overload gives the same form.
        assertEquals("J.-P. Dupont", StringCtrl.formatName("jean-pierre", "DUPONT"));
        assertEquals("M. Durand", StringCtrl.formatName((Object) "marie", (Object) "durand"));
        // compactString cuts at a word boundary within the limit and appends the marker: with a
        // limit of 4, "a bb ccc" keeps "a bb". Under a limit of 40 the text is left whole.
        assertEquals("a bb...", StringCtrl.compactString("a bb ccc", 4, "..."));
        assertEquals("a bb ccc", StringCtrl.compactString("a bb ccc", 40, "..."));
        // "*nil*" normalises to the empty string, and other values are trimmed.
        assertEquals("", StringCtrl.normalize("*nil*"));
        assertEquals("x", StringCtrl.normalize(" x "));
        assertEquals(12, StringCtrl.stringToInt(" 12 ", -1));
        // Unparsable text returns the default given as the second argument.
        assertEquals(-1, StringCtrl.stringToInt("douze", -1));
        assertEquals(Integer.valueOf(5), StringCtrl.stringToInteger("x", 5));
        assertTrue(StringCtrl.containsIgnoreCase("La Rochelle", "roch"));
        assertTrue(StringCtrl.startsWithIgnoreCase("La Rochelle", "la "));
        // getSuffix returns what follows the prefix, or the empty string when the prefix is
        // absent. getPrefix strips the given ending.
        assertEquals("2026", StringCtrl.getSuffix("annee2026", "annee"));
        assertEquals("", StringCtrl.getSuffix("2026", "annee"));
        assertEquals("carte", StringCtrl.getPrefix("carte.pdf", ".pdf"));
        // get0Int pads with zeros up to the width but never shortens a longer number.
        assertEquals("007", StringCtrl.get0Int(7, 3));
        assertEquals("1234", StringCtrl.get0Int(1234, 3));
        assertEquals("a%20b%20c", StringCtrl.toHttp("a b c"));
        // A null replacement removes each match.
        assertEquals("abc", StringCtrl.replace("a-b-c", "-", null));
        // quoteText prefixes every line and ends each one with a newline. trimText drops blank
        // leading and trailing lines but keeps inner indentation.
        assertEquals("> a\n> b\n", StringCtrl.quoteText("a\nb", "> "));
        assertEquals("a\n b", StringCtrl.trimText(" \na\n b\n\n"));
        // By default empty fields are dropped. With false they are kept, and
        // componentsSeparatedByString keeps the trailing empty field as well.
        assertEquals("[a, b]", StringCtrl.toVector("a,,b,", ",").toString());
        assertEquals("[a, , b, ]", StringCtrl.toVector("a,,b,", ",", false).toString());
        assertEquals("[a, b, ]", StringCtrl.componentsSeparatedByString("a,b,", ",").toString());
        assertTrue(StringCtrl.characterIsPresentInString("12/03", "/"));
        assertFalse(StringCtrl.characterIsPresentInString("1203", "/"));
        assertEquals("120304", StringCtrl.getChiffres("12/03-04"));
        // capitalizedString lower-cases everything after the first letter.
        assertEquals("Dupont", new StringCtrl().capitalizedString("dUPONT"));
    }

    @Test
    public void dateCtrlCompletesAndComparesDates() {
        // Missing parts come from today: "7" is day 7 of the current month, and "45" is day 4,
        // month 5 of the current year.
        assertEquals("07/" + MONTH + "/" + YEAR, DateCtrl.dateCompletion("7"));
        assertEquals("04/05/" + YEAR, DateCtrl.dateCompletion("45"));
        assertEquals("12/04/" + YEAR, DateCtrl.dateCompletion("12/4"));
        // "312" reads as day 3, month 12. Four or more digits bring a year, so "3204" gives
        // 03/02/2004 and "12504" gives 12/05/2004.
        assertEquals("03/12/" + YEAR, DateCtrl.dateCompletion("312"));
        assertEquals("03/02/2004", DateCtrl.dateCompletion("3204"));
        assertEquals("12/05/2004", DateCtrl.dateCompletion("12504"));
        // "122004" is read as day 1, month 2 and the four-digit year 2004, not as day 12.
        assertEquals("01/02/2004", DateCtrl.dateCompletion("122004"));
        assertEquals("12/03/1985", DateCtrl.dateCompletion("12.03.85"));
        assertEquals("01/12/2004", DateCtrl.dateCompletion("1122004"));
        assertEquals("25/03/2004", DateCtrl.dateCompletion("2532004"));
        assertEquals("25/12/2004", DateCtrl.dateCompletion("25/12/2004"));
        // An impossible date prints an error line with the completed text, and completion returns
        // the empty string.
        String printed = Session.output(() -> assertEquals("", DateCtrl.dateCompletion("31/02/2004")));
        assertEquals("*** ERREUR: Erreur de saisie de date ... \n31/02/2004 : non valide \n", printed);

        assertTrue(DateCtrl.dateIsValid("01/02/2004"));
        // dateIsValid requires a two-digit day and month, and stringToDate rejects the same text.
        // stringToDateFormat with an explicit pattern accepts single digits.
        assertFalse(DateCtrl.dateIsValid("1/2/2004"));
        assertFalse(DateCtrl.isValid("31/04/2004"));
        assertNull(DateCtrl.stringToDate("1/2/2004"));
        assertEquals("01/02/2004", DateCtrl.dateToString(DateCtrl.stringToDateFormat("1/2/2004", "%d/%m/%Y")));
        // Text that does not fill the pattern gives null.
        assertNull(DateCtrl.stringToDateFormat("1", "%d/%m/%Y"));
        assertEquals("2004-02-01 10:30", DateCtrl.dateToString(DateCtrl.stringToDate("01/02/2004 10:30", "%d/%m/%Y %H:%M"), "%Y-%m-%d %H:%M"));
        assertEquals("", DateCtrl.dateToString(null));

        NSGregorianDate first = DateCtrl.stringToDate("01/02/2004"), second = DateCtrl.stringToDate("02/02/2004");
        assertTrue(DateCtrl.isBefore(first, second) && DateCtrl.isBeforeEq(first, first) && !DateCtrl.isBefore(first, first));
        assertTrue(DateCtrl.isAfter(second, first) && DateCtrl.isAfterEq(second, second) && !DateCtrl.isAfter(first, second));
        assertEquals(6, DateCtrl.getDayOfWeek(0));
        assertEquals(6, DateCtrl.getDayOfWeek(first));
        assertTrue(DateCtrl.getCurrentDateTime().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // "07" becomes 2007 and "45" becomes 1945, so two-digit years are split between the two
        // centuries.
        assertEquals("2007", DateCtrl.formatterAnnee("07"));
        assertEquals("1945", DateCtrl.formatterAnnee("45"));
    }

    @Test
    public void fileCtrlNamesAndMovesFiles() throws Exception {
        File folder = Files.createTempDirectory("mountain").toFile();
        // makeDir creates a single level and fails when the parent is missing.
        assertTrue(FileCtrl.makeDir(folder + "/cartes"));
        assertFalse(FileCtrl.makeDir(folder + "/absent/cartes"));
        // getNewNameInDir appends the first free counter: carte.0 while the folder is empty,
        // carte.1 once carte.0 exists.
        assertEquals("carte.0", FileCtrl.getNewNameInDir(folder.getPath(), "carte"));
        Files.write(new File(folder, "carte.0").toPath(), new byte[0]);
        assertEquals("carte.1", FileCtrl.getNewNameInDir(folder.getPath(), "carte"));
        // Without a base name the result is twelve digits followed by ".0".
        assertTrue(FileCtrl.getNewNameInDir(folder + "/").matches("\\d{12}\\.0"));
        assertTrue(FileCtrl.renameFile(folder + "/carte.0", folder + "/carte.pdf"));
        assertTrue(FileCtrl.existsFile(folder + "/carte.pdf"));
        assertTrue(FileCtrl.deleteFile(folder + "/carte.pdf"));
        assertFalse(FileCtrl.existsFile(folder + "/carte.pdf"));
        // getFileName cuts after the last slash or backslash, which gives the empty string for a
        // trailing separator.
        assertEquals("c.txt", FileCtrl.getFileName("a/b\\c.txt"));
        assertEquals("", FileCtrl.getFileName("a/b/"));
        // getParentDirectory ignores a trailing slash, and the parent of a top-level entry is the
        // root.
        assertEquals("/usr", FileCtrl.getParentDirectory("/usr/lib/"));
        assertEquals("/", FileCtrl.getParentDirectory("/a"));
    }

    @Test
    public void theTokenizerSplitsOnAWholeDelimiter() {
        // The delimiter is a whole string and empty tokens count, so "a,,b::c" with "," gives a,
        // the empty string and "b::c".
        CRIStringTokenizer tokens = new CRIStringTokenizer("a,,b::c", ",");
        assertEquals(3, tokens.countTokens());
        assertEquals("a", tokens.nextToken());
        assertEquals("", tokens.nextElement());
        // nextToken with "::" splits the remaining "b::c", leaving only c to count.
        assertEquals("b", tokens.nextToken("::"));
        assertTrue(tokens.hasMoreElements());
        assertEquals(1, tokens.countTokens());
        assertEquals("c", tokens.nextToken());
        assertFalse(tokens.hasMoreTokens());
        assertEquals(0, tokens.countTokens());
        // Asking past the end throws NoSuchElementException.
        try {
            tokens.nextToken();
            fail("no token left");
        } catch (NoSuchElementException expected) {
        }
        // A trailing delimiter yields one final empty token.
        tokens = new CRIStringTokenizer("a,", ",");
        assertEquals("a", tokens.nextToken());
        assertEquals("", tokens.nextToken());
        assertFalse(tokens.hasMoreTokens());
    }

    @Test
    public void superviseurDateAndTextHelpers() {
        Superviseur application = new Session.Application();
        assertEquals("07/" + MONTH + "/" + YEAR, application.dateCompletion("7"));
        assertEquals("04/05/" + YEAR, application.dateCompletion("45"));
        assertEquals("03/02/2004", application.dateCompletion("3204"));
        assertEquals("01/12/2004", application.dateCompletion("1122004"));
        // Eight digits are read as day, month and year, 99/99/9999, and reported as invalid.
        String printed = Session.output(() -> assertEquals("", application.dateCompletion("99999999")));
        assertEquals("*** ERREUR: Erreur de saisie de date ... \n99/99/9999 : non valide \n", printed);
        assertEquals("07", application.formatterJour("7"));
        assertEquals("12", application.formatterMois("12"));
        assertEquals("1985", application.formatterAnnee("85"));
        assertTrue(application.dateIsValid("29/02/2004"));
        assertFalse(application.dateIsValid("29/02/2005"));
        // Unlike DateCtrl.stringToDateFormat, which accepted a single-digit day and month with
        // slashes, this returns null for "1 2 2004".
        assertNull(application.stringToDate("1 2 2004", "%d %m %Y"));
        NSGregorianDate first = application.stringToDate("01/02/2004", "%d/%m/%Y"), second = application.stringToDate("02/02/2004", "%d/%m/%Y");
        // dateSuperieure is strict, so equal dates give false.
        assertTrue(application.dateSuperieure(second, first));
        assertFalse(application.dateSuperieure(first, first));
        // Splitting on "--" and joining with "-" turns "a--b--c" into "a-b-c".
        assertEquals("a-b-c", application.componentsJoinedByString(application.componentsSeparatedByString("a--b--c", "--"), "-"));
        assertTrue(application.characterIsPresentInString("a/b", "/"));
        assertEquals("", application.recupererChaine("*nil*"));
        assertEquals("x", application.recupererChaine("x"));
        NSGregorianDate today = new NSGregorianDate();
        // The academic year is the previous calendar year through August and the current one from
        // September on.
        assertEquals(today.monthOfYear() < 9 ? YEAR - 1 : YEAR, application.anneeUniversitaire());
        assertTrue(application.estUnChiffre('7'));
        assertFalse(application.estUnChiffre('x'));
    }
}
