/*
 * Checks the Aapt wrapper: it loads, runs a plain command with exit code 0, and through execute
 * builds an APK from a minimal manifest even when given an option aapt refuses.
 */
package com.dalrevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AaptTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void runsAaptWithTheGivenArguments() throws Exception {
        Aapt aapt = new Aapt();
        assertTrue(aapt.isLoaded());
        // run returns aapt's exit status, here 0 for the version command.
        assertEquals(0, aapt.run("version"));

        // aapt refuses --forced-package-id: execute leaves it and its value out
        File manifest = folder.newFile("AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest package=\"com.a.b\"/>");
        File apk = new File(folder.getRoot(), "a.apk");
        aapt.execute(new String[] {"package", "--forced-package-id", "7f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()});
        // The APK exists only if aapt ran successfully with the remaining arguments.
        assertTrue(apk.exists());
    }
}
