package com.alnoVo.Utils;

import android.content.Context;

import com.alnoVo.Model.ProtoResult;
import com.alnoVo.database.PluginDao;

import java.io.File;
import java.util.ArrayList;

/**
 * Removes only database records; the plugin files on disk stay.
 */
public class PluginCleaner
{
    //Delete the record of every plugin whose plugin dir exists but holds fewer than 3 entries.
    public static void cleanPluginDirs(Context context)
    {
        PluginDao pluginDb = new PluginDao(context);
        ArrayList<ProtoResult> plugins = pluginDb.getAllPlugins();
        for (ProtoResult p : plugins)
        {
            int pluginId = p.getMessage().getPluginId();
            File f = new File("/data/data/com.xmodgamespro/app_plugin/" + pluginId);
            // A missing directory is kept. Only an existing directory with 0, 1 or 2 entries leads
            // to removal.
            if (f.exists() && f.list().length < 3)
            {
                // The DAO delete is keyed by the record's status value, not by pluginId.
                pluginDb.delete(p.getStatus());
            }
        }
    }
}
