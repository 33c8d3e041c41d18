/*
 * Holds an installed app's name, package name, version and icon. The icon is loaded lazily from
 * the PackageManager the first time it is asked for.
 */
package com.alnoVo.Model;

import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;

import com.xmodgamespro.R;
import com.alnoVo.View.xxApplication;

public class AppItem{

	private String name;
    private String packageName;
    private String version;
    public Drawable icon;
    private PackageManager packageManager;
    
    /**
     * A null version is replaced by "0.0.0" and stored, so later calls return that same string
     * until setVersion changes it.
     */
    public String getVersion() {
    	if(version == null){
    		version = "0.0.0";
    	}
		return version;
	}
    
    /**
     * A null PackageManager is allowed; getIcon then uses the app's ic_logo drawable instead of
     * looking the package up.
     */
    public AppItem(PackageManager packageManager){
    	this.packageManager = packageManager;
    }

	public void setVersion(String version) {
		this.version = version;
	}
    
    /**
     * Loads the icon once and caches it in the public icon field. The lookup uses packageName, so
     * setPackageName must run before the first call. Without a PackageManager, ic_logo is cached
     * instead.
     */
    public Drawable getIcon() {
    	try {
    		if(icon == null){
	    		if(packageManager != null){
	    			// Flags 0 requests the plain ApplicationInfo; loadIcon then resolves the
	    			// drawable through the same PackageManager.
	    			icon = packageManager.getApplicationInfo(this.packageName, 0).loadIcon(packageManager);
	    		}else{
	    			icon = xxApplication.context.getResources().getDrawable(R.drawable.ic_logo);
	    		}

    		}
		} catch (NameNotFoundException e) {
			// fallback icon is returned but not cached
			return xxApplication.context.getResources().getDrawable(R.drawable.ic_logo);
		}
    	return icon;
	}
    
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
    
}
