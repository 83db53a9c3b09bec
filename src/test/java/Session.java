import static org.junit.Assert.assertTrue;

import com.apple.yellow.application.NSApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the program as Superviseur.main does, signed in as agent, and types its events. */
public class Session {

    /** Superviseur whose terminate is recorded, so that the test's JVM goes on. */
    public static class Application extends Superviseur {
        boolean terminated;

        public void terminate(Object sender) {
            terminated = true;
        }
    }

    static Application start() {
        events("login agent", "password secret", "btnValider");
        Application application = new Application();
        NSApplication.loadNibNamed("Mountain", application);
        return application;
    }

    static void lookUp(InfosEtudiant view, String number) {
        view.numeroEtud.setStringValue(number);
        view.getInfosEtudiant(null);
    }

    static int freePort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    interface Main {
        void main(String[] arguments) throws Exception;
    }

    /** Runs a stand-in server's main on a free port, in the background; the port. */
    static int startServer(Main server) throws Exception {
        int port = freePort();
        Thread thread = new Thread(() -> {
            try {
                server.main(new String[] { String.valueOf(port) });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
        Thread.sleep(200);
        return port;
    }

    /** The lines are the events typed next. */
    static void events(String... lines) {
        System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes()));
    }

    /** What the action prints. */
    static String output(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    /** Runs Superviseur.main in a JVM of its own with these events and -D options; what it printed once it ended. */
    static String run(String events, String... options) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))));
        command.addAll(Arrays.asList(options));
        command.add("Superviseur");
        File output = File.createTempFile("mountain", ".out");
        Process program = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
        program.getOutputStream().write(events.getBytes());
        program.getOutputStream().close();
        boolean ended = program.waitFor(60, TimeUnit.SECONDS);
        program.destroyForcibly();
        assertTrue("the program ended", ended);
        return new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
    }
}
