package com.xmodgamespro;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.alnoVo.Utils.LoginDataUtility;
import com.alnoVo.View.xxApplication;
import com.alnoVo.database.DatabaseHelper;
import com.protocol.message.ResultProto;

import localserver.LocalServer;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** The setup the tests share. */
public final class TestSupport {

    /** The local server of this JVM, and no one signed in on this side. */
    public static LocalServer server() throws IOException {
        File[] files = new File("/data/data/com.xmodgamespro").listFiles((dir, name) -> name.endsWith(".plist"));
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        LoginDataUtility.setLoginData(null);
        LoginDataUtility.setUserInfo(null);
        return LocalServer.start();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A UserPlugin row as the plugin installer leaves it: uid, its plugin id, switch 1 = on. */
    public static void addPlugin(int uid, int pluginId, int on) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("message", ResultProto.ResultData.newBuilder().setPluginId(pluginId).build().toByteArray());
        values.put("switch", on);
        DatabaseHelper.getInstance(xxApplication.context).getWritableDatabase().insert("UserPlugin", null, values);
    }
}
