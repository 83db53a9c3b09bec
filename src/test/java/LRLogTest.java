/*
 * Checks that LRLog.log writes to standard error a first line holding the bracketed date and time
 * and then the title, followed by each detail line prefixed with ">> ". Standard error is captured
 * during the call and restored in finally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class LRLogTest {

    @Test
    public void logDatesTheMessageAndQuotesEachDetailLine() {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            LRLog.log("Sauvegarde", "ligne 1\nligne 2\n");
        } finally {
            System.setErr(err);
        }
        // A limit of 2 splits only at the first newline, so lines[1] keeps the whole quoted block,
        // trailing newline included.
        String[] lines = printed.toString().split("\n", 2);
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertTrue(lines[0], lines[0].matches("\\[" + today + " \\d\\d:\\d\\d:\\d\\d\\] Sauvegarde"));
        assertEquals(">> ligne 1\n>> ligne 2\n", lines[1]);
    }
}
