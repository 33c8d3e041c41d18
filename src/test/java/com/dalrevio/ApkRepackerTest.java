/*
 * Checks that the repacker copies an installed app's APK under a new package name and label and
 * signs it, reporting progress and the result to a listener. The success test builds a tiny APK
 * with the external aapt command, registers it as installed, repacks it, and inspects the output
 * with aapt and apksigner. The other test checks that a package that is not installed fails.
 */
package com.dalrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApkRepackerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Progress values and finish results are kept in call order so the last progress and the
     * single finish call can be checked.
     */
    private final List<Integer> progress = new ArrayList<>();
    private final List<String> finished = new ArrayList<>();
    private final ApkRepacker.ProgressListener listener = new ApkRepacker.ProgressListener() {
        @Override
        public void onProgress(int percentage) {
            progress.add(percentage);
        }

        @Override
        public void onFinished(boolean isSuccess, String apkPath) {
            finished.add(isSuccess + " " + apkPath);
        }
    };

    @Test
    public void clonesAnInstalledAppUnderANewNameSignedWithTheTestKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A minimal manifest and a strings file with an app_name label make an APK whose package
        // and label the repack must change.
        File res = folder.newFolder("res", "values");
        Files.writeString(new File(res, "strings.xml").toPath(), "<resources><string name=\"app_name\">Game</string></resources>");
        Files.writeString(folder.newFile("AndroidManifest.xml").toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.game\"><application android:label=\"@string/app_name\"><activity android:name=\".Main\"/></application></manifest>");
        String apk = folder.getRoot() + "/game.apk";
        run("aapt", "package", "-M", folder.getRoot() + "/AndroidManifest.xml", "-S", folder.getRoot() + "/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.game";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.game";
        // The shadow package manager reports the built APK as com.game's installed source file.
        info.applicationInfo.sourceDir = apk;
        shadowOf(context.getPackageManager()).installPackage(info);

        String path = ApkRepacker.repack(context, "com.game", "My Copy", listener);

        // The last progress is 100, and onFinished was called once, with success and the same path
        // repack returned.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals(List.of("true " + path), finished);
        String badging = run("aapt", "dump", "badging", path);
        // The new package name is com.game followed by digits and the label is the given name. The
        // dump text is the failure message.
        assertTrue(badging, badging.matches("(?s)package: name='com\\.game\\d+'.*application-label:'My Copy'.*"));
        // The output must be signed with the testkey certificate.
        assertTrue(run("apksigner", "verify", "--print-certs", path).contains("DN: CN=testkey"));
    }

    @Test
    public void aPackageThatIsNotInstalledFails() {
        // A missing package returns null and reports false with a null path exactly once.
        assertNull(ApkRepacker.repack(RuntimeEnvironment.getApplication(), "com.absent", "My Copy", listener));
        assertEquals(List.of("false null"), finished);
    }

    private static String run(String... command) throws IOException, InterruptedException {
        // Stderr is merged into stdout, and all output is read before waiting so the process
        // cannot stall on a full pipe. A nonzero exit fails the test with that output as the
        // message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }
}
