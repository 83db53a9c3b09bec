// Stand-in for the capture program and its camera: copies the camera's picture to the -d file, then stays open.
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public class PrisePhoto {

    /** Arguments -u:"url1" -u2:"url2" -d:"file" -r:n, quotes around values dropped. */
    public static void main(String[] args) throws Exception {
        ArrayList<String> cameras = new ArrayList<String>();
        String destination = null;
        for (String argument : args) {
            String value = argument.substring(argument.indexOf(':') + 1).replace("\"", "");
            if (argument.startsWith("-u")) cameras.add(value);
            else if (argument.startsWith("-d:")) destination = value;
        }
        for (String camera : cameras) {
            try (InputStream picture = new URL(new File("").toURI().toURL(), camera).openStream()) {
                Files.copy(picture, Paths.get(destination), StandardCopyOption.REPLACE_EXISTING);
                break;
            } catch (Exception e) {
                System.err.println("PrisePhoto: camera " + camera + ": " + e);
            }
        }
        // It stays open, as the capture program does, until it is ended or the program that started it ends.
        ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().join());
    }
}
