/*
 * Checks the XML editor on a manifest and a strings file: renaming the package and setting the app
 * name. Each edit rewrites the file in place. Only the text from the root element on is compared,
 * so whatever header the editor writes does not affect the result.
 */
package com.dalrevio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class XmlEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void renamesThePackageAndTheAppName() throws Exception {
        File manifest = folder.newFile("AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.a.b\"><uses-permission android:name=\"com.a.b.permission.C2D_MESSAGE\"/>"
                + "<application android:name=\".App\"><activity android:name=\".Main\"/>"
                + "<service android:name=\"x.Service\"/><provider android:name=\".Files\"/><provider android:name=\".Shares\"/></application></manifest>");
        // Renaming to com.c.d changes the package attribute and the permission named after the old
        // package. Names starting with a dot are expanded against the old com.a.b, x.Service is
        // kept as written, and both providers are removed.
        XmlEditor.rewriteManifest(manifest.getPath(), "package", "com.c.d");
        String text = Files.readString(manifest.toPath());
        assertEquals("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.c.d\">"
                + "<uses-permission android:name=\"com.c.d.permission.C2D_MESSAGE\"/>"
                + "<application android:name=\"com.a.b.App\"><activity android:name=\"com.a.b.Main\"/>"
                + "<service android:name=\"x.Service\"/></application></manifest>", text.substring(text.indexOf("<manifest")));

        File strings = folder.newFile("strings.xml");
        Files.writeString(strings.toPath(), "<resources><string name=\"title\">Game</string>"
                + "<string name=\"app_name\">Game</string></resources>");
        // Only the string named app_name changes. title keeps "Game" even though it has the same
        // text.
        XmlEditor.setAppName(strings.getPath(), "name", "My Copy");
        String values = Files.readString(strings.toPath());
        assertEquals("<resources><string name=\"title\">Game</string><string name=\"app_name\">My Copy</string></resources>",
                values.substring(values.indexOf("<resources")));
        // An empty app_name element gets the new text added as its content.
        Files.writeString(strings.toPath(), "<resources><string name=\"app_name\"/></resources>");
        XmlEditor.setAppName(strings.getPath(), "name", "My Copy");
        values = Files.readString(strings.toPath());
        assertEquals("<resources><string name=\"app_name\">My Copy</string></resources>", values.substring(values.indexOf("<resources")));
    }
}
