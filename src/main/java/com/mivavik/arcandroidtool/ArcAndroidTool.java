/*
 * Static helpers give an Activity-holding caller facts about the app and device: its own version
 * name and code, the installed packages as PInfo records, running services, its process memory,
 * and whether wifi or mobile data is up. Other helpers open the system uninstall screen and show a
 * yes/no dialog. The dialog's answer passes through the shared static iYesNoDialogRet.
 * ShowYesNoDialog clears it and builds the dialog on the UI thread, a button click sets it, and
 * the caller polls GetYesNODialogRet, which returns the value and clears it. Most results are also
 * written to the log under the tag ArcAndroidTool.
 */
package com.mivavik.arcandroidtool;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Debug;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ArcAndroidTool 
{
	/**
	 * Shared between the UI-thread button handlers and whatever thread polls for the answer; 0
	 * means no answer is waiting.
	 */
	static int iYesNoDialogRet = 0; // 1:Yes 2:No
	
	/**
	 * Only logs the default locale's language code and the system configuration's locale; nothing
	 * is returned.
	 */
	public static void GetLang() 
	{				 
		String disp = Locale.getDefault().getLanguage();
		String disp2 = Resources.getSystem().getConfiguration().locale.toString();
		Log.v("ArcAndroidTool","getLanguage:" + disp);
		Log.v("ArcAndroidTool","getConfiguration" + disp2);		        
	}
	
	
	public static String GetAppVersionName(Activity active)
	{
		String ver= "";
		Context context = active.getApplicationContext();
		PackageManager pm = context.getPackageManager();
		try {
		    // Looks up this app's own package; if the lookup fails, the stack trace is printed and
		    // the empty string set above is returned.
		    PackageInfo pInfo = pm.getPackageInfo(active.getPackageName(), 0);		    
		    ver = pInfo.versionName;
		    Log.v("ArcAndroidTool"," GetAppVersion name:"+ver);
		    		    
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		return ver;
	}
	/**
	 * Does the same lookup as GetAppVersionName but reads versionCode, and falls back to 0 when
	 * the lookup fails.
	 */
	public static int GetAppVersionCode(Activity active)
	{
		int ver= 0;
		Context context = active.getApplicationContext();
		PackageManager pm = context.getPackageManager();
		try {
		    PackageInfo pInfo = pm.getPackageInfo(active.getPackageName(), 0);		    
		    ver = pInfo.versionCode;
		    Log.v("ArcAndroidTool","GetAppVersion code:"+Integer.toString(ver));
		    		    
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		return ver;
	}
	
	
	/**
	 * Builds the list through getInstalledApps, then logs each entry with prettyPrint before
	 * returning that same list.
	 */
	public static ArrayList<PInfo>  getPackages(Activity active, boolean getSysPackages) 
	{    
	    ArrayList<PInfo> apps = getInstalledApps(active, getSysPackages);
	    
	    final int max = apps.size();
	    for (int i=0; i<max; i++) {
	        apps.get(i).prettyPrint();
	    }
	    
	    return apps;
	}

	public static ArrayList<PInfo> getInstalledApps(Activity active, boolean getSysPackages) 
	{
	    ArrayList<PInfo> res = new ArrayList<PInfo>();        
	    
	    // GET_PERMISSIONS is needed so requestedPermissions is filled in; a package that requests
	    // none leaves it null, which prettyPrint checks for.
	    List<PackageInfo> packs = active.getApplicationContext().getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
	    for(int i=0;i<packs.size();i++) {
	        PackageInfo p = packs.get(i);
	        // A package counts as system when its FLAG_SYSTEM bit is set. Non-system packages are
	        // always kept, and system ones only when getSysPackages is true.
	        boolean issys = (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
	        if ((!issys || getSysPackages)) {
	            PInfo newInfo = new PInfo();
	            newInfo.permissions = p.requestedPermissions;
	            newInfo.issys = issys;
	            newInfo.appname = p.applicationInfo.loadLabel(active.getApplicationContext().getPackageManager()).toString();
	            newInfo.pname = p.packageName;
	            newInfo.versionName = p.versionName;
	            newInfo.versionCode = p.versionCode;
	            newInfo.icon = p.applicationInfo.loadIcon(active.getApplicationContext().getPackageManager());
	            res.add(newInfo);
	        }
	    }
	    
	    return res; 
	}
	
	public static void UnInstallPackage(Activity active, String packageName)
	{
		// Builds a package: URI such as package:com.example.app, which ACTION_DELETE uses to open
		// the system uninstall prompt for that package, where the user still confirms.
		String p = "package:" + packageName;
		Uri packageUri = Uri.parse(p);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
		active.startActivity(uninstallIntent);	
	}
	
	public static List<ActivityManager.RunningServiceInfo>  GetRuningService(Activity active)
	{
		 ActivityManager am = (ActivityManager) active.getSystemService(Context.ACTIVITY_SERVICE);
		 // Asks for at most 100 running services.
		 return am.getRunningServices(100);
	}
	
	public static int GetPID()
	{
		return android.os.Process.myPid();
	}	
	
	public static void GetMemRSS(Activity active)
	{		
		ActivityManager activityManager = (ActivityManager) active.getSystemService(Context.ACTIVITY_SERVICE);
		int[] pids = {GetPID()};
		// The query takes an array of pids; with only this process's pid the single result is at
		// index 0, and getTotalPss reports kilobytes.
		Debug.MemoryInfo[] memoryInfoArray =  activityManager.getProcessMemoryInfo(pids);
		int val = memoryInfoArray[0].getTotalPss(); 
		Log.v("ArcAndroidTool","GetMemRSS total PSS:"+Integer.toString(val));
	}
	
	public static boolean IsInternetConnect(Activity active) {	
		
	  ConnectivityManager cm = (ConnectivityManager)active.getSystemService(Context.CONNECTIVITY_SERVICE);
	  // a device may lack one of the network types, then its info is null
	  NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	  NetworkInfo mobiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	  boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
      boolean mobi = mobiInfo != null && mobiInfo.isConnectedOrConnecting();
      return wifi || mobi;
	}
	
    public static void ShowYesNoDialog(final Activity active, final String title, final String msg) 
	{    	    	    	
		// Cleared before the dialog is posted, so an answer left from an earlier dialog is not
		// taken as this one's.
		iYesNoDialogRet = 0;		
		active.runOnUiThread(new Runnable()  { 
            @Override
            public void run()  {
        	    AlertDialog.Builder builder = new AlertDialog.Builder(active);
        	    builder.setTitle(title);
        	    builder.setMessage(msg);
        	 	    	    
        	    // Not cancelable, so back presses and outside taps don't close it; only YES or NO
        	    // end the dialog and set an answer.
        	    builder.setCancelable(false);  
		
        	    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
        	        @Override
        	        public void onClick(DialogInterface dialog, int which) {        	            
        	        	// Locks the class, the same monitor that the static synchronized
        	        	// GetYesNODialogRet holds, so this write can't fall between its read and
        	        	// its clear.
        	        	synchronized (ArcAndroidTool.class) { iYesNoDialogRet = 1; }
        	        }
        	    });
		
		        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {		            
		            	synchronized (ArcAndroidTool.class) { iYesNoDialogRet = 2; }		            	
		            }
		        });
        	  
        	    AlertDialog alert = builder.create();
                alert.show(); 
            }
        });		
	}    
	
	/**
	 * Read-and-clear: after YES is pressed the first call returns 1, and later calls return 0
	 * until another press, so callers poll until the result is nonzero.
	 */
	public static synchronized int GetYesNODialogRet()
	{
		int ret = iYesNoDialogRet;
		iYesNoDialogRet = 0;
		return ret;
	}

    
    
    /**
     * Plain record of one installed package, filled by getInstalledApps through its public fields.
     */
    public static class PInfo 
    {
        public String appname = "";
        public String pname = "";
        public String versionName = "";
        public int versionCode = 0;
        public boolean issys=false;
        public String[] permissions= null;
        public Drawable icon;       
        
        public void prettyPrint() 
        {
            Log.v("ArcAndroidTool","PInfo: System:"+Boolean.toString(issys)+" "+appname + "\t" + pname+ "\t" + versionName+ "\t" + versionCode);        
             // Permissions are joined one per line and logged only when the package requested any.
             StringBuffer permissionLines = new StringBuffer();
                if (permissions != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        permissionLines.append(permissions[i] + "\n");
                         
                    }	                    
                    Log.v("ArcAndroidTool","permissions:"+permissionLines.toString());
                }
        }
        
    }
}
