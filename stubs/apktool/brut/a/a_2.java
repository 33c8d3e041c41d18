/*
 * Stand-in for apktool's command line (brut.apktool.Main, called under its obfuscated name
 * brut.a.a_2): hands the same arguments on to Debian's apktool ("d <apk> -o <dir> ..." decodes,
 * "b <dir> ..." builds into <dir>/dist/), its output on stderr. A failed run throws instead of
 * ending the process.
 */
package brut.a;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class a_2 {

    public static void a(String[] args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add("apktool");
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getInputStream().transferTo(System.err);
        int status = process.waitFor();
        if (status != 0) {
            throw new IOException("apktool " + String.join(" ", args) + " exited with " + status);
        }
    }
}
