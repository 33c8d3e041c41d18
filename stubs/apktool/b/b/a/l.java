/*
 * Stand-in for the APK signer (a ZipSigner, called under its obfuscated name b.b.a.l):
 * a(mode) picks the key, a(in, out) signs the APK "in" into "out" with Debian's apksigner.
 * The key is a PKCS12 store ~/.android/<mode>.p12 (alias and password <mode>), made once with the
 * JDK's keytool.
 */
package b.b.a;

import java.io.File;
import java.io.IOException;

public class l {

    private String mode;

    public void a(String keyMode) {
        mode = keyMode;
    }

    public void a(String inputFile, String outputFile) throws IOException, InterruptedException {
        File store = new File(System.getProperty("user.home"), ".android/" + mode + ".p12");
        if (!store.exists()) {
            store.getParentFile().mkdirs();
            run(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
                    "-storetype", "PKCS12", "-storepass", mode, "-alias", mode, "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "10000", "-dname", "CN=" + mode);
        }
        run("apksigner", "sign", "--ks", store.getPath(), "--ks-pass", "pass:" + mode,
                "--out", outputFile, inputFile);
    }

    private static void run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getInputStream().transferTo(System.err);
        int status = process.waitFor();
        if (status != 0) {
            throw new IOException(command[0] + " exited with " + status);
        }
    }
}
