import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the embedded Ruby admin program (its packaged jar's main class, JarMain), which
 * com.elverel.tabadmin.service.server.TabadminRubyAdapter runs in a separate JVM with the admin
 * command as its arguments. That program is another product part and is not in this tree. This
 * stand-in answers "help" and writes for "ziplogs ... OUTPUT" a zip archive at OUTPUT (the last
 * argument, quotes removed) that holds the command line it was given; any other command fails
 * with exit status 1.
 */
public final class JarMain {

    private JarMain() {
    }

    public static void main(String[] args) throws Exception {
        String command = args.length == 0 ? "help" : args[0];
        if ("help".equals(command)) {
            System.out.println("commands: help, ziplogs [-n] [-p] [-l] [-a] [-d DATE] --force -c CONFIG OUTPUT");
        } else if ("ziplogs".equals(command) && args.length > 1) {
            String output = args[args.length - 1].replace("\"", "");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(output))) {
                zip.putNextEntry(new ZipEntry("ziplogs.txt"));
                zip.write(String.join(" ", args).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } else {
            System.err.println("unknown command: " + command);
            System.exit(1);
        }
    }
}
