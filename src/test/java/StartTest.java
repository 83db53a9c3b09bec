/*
 * Runs Superviseur.main in a JVM of its own through Session.run, feeding it typed events and
 * checking the printed windows. The cases are a successful sign-in, a wrong password, a user
 * lacking the photo right, and a sign-in by ticket served by AppDockServer. MAIN_WINDOW is the
 * text expected once the main window opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start, the sign-in and its refusals, through Superviseur.main in a JVM of its own. */
public class StartTest {

    private static final String MAIN_WINDOW = "--- Mountain ---\npopupEtablissement: 0171463Y [0171463Y, 0171550A, 0350097R]\npopupAnnee: 2026 [2024, 2025, 2026]\n";

    @Test
    public void signingInShowsTheMainWindowWithEstablishmentsAndYears() throws Exception {
        String printed = Session.run("login Agent\npassword secret\nbtnValider\nbtnImprimer\nnumeroEtud 12345\nnumeroEtud 99999\nbtnImprimer\nbtnQuitter\n");
        assertTrue(printed, printed.startsWith("--- Identification ---\nlogin: "));
        assertTrue(printed, printed.contains(MAIN_WINDOW));
        // Splitting on the refusal line gives three pieces only when that line occurs exactly
        // twice, so both btnImprimer events are refused.
        assertEquals(printed, 3, printed.split("refused: btnImprimer\n").length);
    }

    @Test
    public void aWrongPasswordShowsTheServiceMessageAndEnds() throws Exception {
        String printed = Session.run("login agent\npassword faux\nbtnValider\nbtnQuitter\n");
        assertTrue(printed, printed.contains("*** ERREUR: Login ou mot de passe incorrect pour agent\n"));
        assertFalse(printed, printed.contains("--- Mountain ---"));
    }

    @Test
    public void aUserWithoutThePhotoRightIsRefused() throws Exception {
        String printed = Session.run("login stagiaire\npassword secret\nbtnValider\nbtnQuitter\n");
        assertTrue(printed, printed.contains("*** ERREUR: PAS d'AUTORISATION !!!\n"));
        assertFalse(printed, printed.contains("--- Mountain ---"));
    }

    @Test
    public void aCasTicketSignsInWithoutThePanel() throws Exception {
        int port = Session.startServer(AppDockServer::main);
        // With the port and ticket given as -D options, the identification panel is skipped and
        // the output starts straight with the main window.
        String printed = Session.run("btnQuitter\n", "-DLRAppDockPort=" + port, "-DLRAppDockTicket=4242");
        assertFalse(printed, printed.contains("--- Identification ---"));
        assertTrue(printed, printed.startsWith(MAIN_WINDOW));
    }
}
