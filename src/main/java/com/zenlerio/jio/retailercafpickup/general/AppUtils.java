/*
 * Static helpers shared across the app. They cover timestamps in one fixed English pattern, the
 * device id, asset text, a message dialog, connectivity and foreground checks, storage directory
 * selection, and session values kept in the private SharedPreferences file sp_retailer_caf_pickup.
 * Session setters commit synchronously, and getters default to an empty string or false, so a
 * never-set value reads the same as a cleared one. Most helpers catch exceptions, print the stack
 * trace and return a fallback such as 0, null or empty text.
 */
package com.zenlerio.jio.retailercafpickup.general;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zenlerio.jio.retailercafpickup.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils 
{
	
	/**
	 * Reads text in the pattern getCurrentTimestamp produces, in the device's default time zone.
	 * It returns whole seconds since the epoch, dividing milliseconds by 1000 before the cast. An
	 * unparsable or null input leaves the result at 0.
	 */
	public static int parseTimestamp(String timestamp)
	{
		int epoch = 0;
   
        try 
        {
        	SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.ENGLISH);
            Date date = formatter.parse(timestamp);
            epoch = (int) (date.getTime() / 1000);
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
        
		return epoch;
	}
	
	/**
	 * Copies getDeviceId through the old text ClipboardManager before Honeycomb and through
	 * ClipData otherwise, and both paths show the same toast. The lint suppression covers the
	 * newer API used in the else branch.
	 */
	@SuppressLint("NewApi")
	public static void copyDeviceId(Context context)
	{
	    int sdk = Build.VERSION.SDK_INT;
	    
	    if (sdk < Build.VERSION_CODES.HONEYCOMB) 
	    {
	        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
	        clipboard.setText(getDeviceId(context));
	        
	        Toast.makeText(context, "Device id Copied", Toast.LENGTH_SHORT).show();
	    } 
	    else 
	    {
	        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
	        
	        android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", getDeviceId(context));
	        clipboard.setPrimaryClip(clip);
	        
	        Toast.makeText(context, "Device id Copied", Toast.LENGTH_SHORT).show();
	    }
	}
	
	/**
	 * Joins the asset's lines with no separator, so line breaks are dropped. The builder is
	 * created before the asset is opened, so a missing file or read error returns whatever was
	 * read so far, possibly empty text, rather than null.
	 */
	public static String readAssetText(Context context, String filename)
	{
	    BufferedReader reader = null;
	    StringBuilder sb = null;
	    
	    try 
	    {
	    	sb = new StringBuilder();
	        reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename), "UTF-8")); 
	        
	        String mLine;
	        
	        while ((mLine = reader.readLine()) != null) 
	            sb.append(mLine);

            reader.close();
	    } 
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    }

	    return sb.toString();
	}
	
	/**
	 * Returns Settings.Secure.ANDROID_ID in upper case, the same value copyDeviceId puts on the
	 * clipboard.
	 */
	public static String getDeviceId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
	}
    
    public static void hideKeyboard(Activity activity) 
    {
        try 
        {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus. The resulting exception is
            // caught, so the call then does nothing.
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
    }
    
    public static void showMessageDialog(Context context, String message)
	{
		// each dialog's button dismisses that dialog, not a later one
		final CancelableDialog[] dialog = new CancelableDialog[1];
		CancelableDialog.Listener listener = new CancelableDialog.Listener()
		{
	            @Override
	            public void onConfirm() 
	            {
	                dialog[0].dismiss();
	            }

	            @Override
	            public void onCancel() 
	            {
	                dialog[0].dismiss();
	            }
	    };
	        
        // The slot is filled before show, so any button press finds this dialog in it. The
        // one-element array exists because the anonymous listener can only capture an effectively
        // final local.
        dialog[0] = new CancelableDialog(context, listener, message, false, "OK", null);
        dialog[0].show();
	}
    
    public static boolean isNetworkAvailable(Context context) 
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which is reported as unavailable.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
       
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    
    public static boolean isPlayServicesAvailable(Context context)
    {
    	return true;
    }
	
	/**
	 * Returns a directory under the app name, plus the parent subdirectory when one is given,
	 * creating them as needed and returning null if creation fails. When external storage is not
	 * reported as mounted, it falls back to findExternalMountPoint. Otherwise isExternalSupported
	 * chooses between the external root and the app's private files directory. For example,
	 * mounted storage with isExternalSupported true and APP_LOGS_DIRECTORY gives external
	 * root/app_name/.logs.
	 */
	@SuppressLint("NewApi")
	public static File getStorageDir(LogDirectory parent, Context context, boolean isExternalSupported) 
    {
    	File mediaDir = null;
    	
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
        {
			mediaDir = new File(findExternalMountPoint(), context.getResources().getString(R.string.app_name));
			if (parent != null) 
				mediaDir = new File(mediaDir, parent.toString());
            
			if (!mediaDir.exists() && !mediaDir.mkdirs()) 
                return null;
            
			// Only this branch widens permissions, and it applies them to the final directory,
			// which is the subdirectory when parent is given.
			mediaDir.setReadable(true);
			mediaDir.setWritable(true);
            
		} 
        else 
        {
			if (isExternalSupported) 
            {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
				mediaDir = new File(externalStorageDirectory + "/" + context.getResources().getString(R.string.app_name));
			} 
			else 
            {
				mediaDir = context.getFilesDir();
			}
			
			if (mediaDir == null || (!mediaDir.exists() && !mediaDir.mkdirs()))
                return null;
			
			// Here the base directory is created first, then the subdirectory. If the subdirectory
			// step fails, the method returns null rather than the base directory.
			if (parent != null) 
            {
                mediaDir = new File(mediaDir, parent.toString());
				
                if (mediaDir != null && (mediaDir.exists() || mediaDir.mkdirs())) 
                {
				} 
                else 
                {
					mediaDir = null;
				}
			}
		}
        
		return mediaDir;
	}
    
    /**
     * Names subdirectories for getStorageDir, where toString supplies the path segment. The
     * leading dot follows the Unix convention for hidden entries.
     */
    public enum LogDirectory 
    {
        APP_LOGS_DIRECTORY(".logs");
        private final String subDirectoryName;

        LogDirectory(String subDirectoryName) 
        {
            this.subDirectoryName = subDirectoryName;
        }

        @Override
        public String toString() 
        {
            return this.subDirectoryName;
        }
    }
    
    // Scans the output of "mount" for the last FAT or FUSE mount point
	private static String findExternalMountPoint()
	{
		// Stays empty when no line of the command's output matches.
		String storagePath = "";
		Runtime runtime = Runtime.getRuntime();
		BufferedReader reader = null;
		InputStreamReader inputStreamReader = null;
		Process process = null;
		
		try 
		{
			process = runtime.exec("mount");
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}
		
		InputStream inputStream = process.getInputStream();
		inputStreamReader = new InputStreamReader(inputStream);
		reader = new BufferedReader(inputStreamReader);
		
		try 
		{
			while(true) 
			{
                String line = reader.readLine();
				
                if (line == null) 
                    break;
                
				// Secure and asec lines are skipped before the filesystem check, even when they
				// also contain fat or fuse.
				if (line.contains("secure") || line.contains("asec")) 
                    continue;
				
				// Takes the second space-separated field as the path, and each later match
				// overwrites it. For a line "a b vfat rw" the split gives a, b, vfat, rw, so b is
				// kept. Note that fat also matches inside longer words such as vfat.
				if (line.contains("fat")) 
                {
					String[] pathArray = line.split(" ");
					int pathArrayLength = pathArray.length;
                    
					if (pathArrayLength > 1) 
						storagePath = pathArray[1];
				} 
                else if (line.contains("fuse")) 
                {
					String[] pathArray = line.split(" ");
					int pathArrayLength = pathArray.length;
					
                    if (pathArrayLength > 1) 
						storagePath = pathArray[1];
				}
			}
			reader.close();
			process.destroy();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return storagePath;
	}
    
    public static String getCurrentTimestamp()
    {
    	DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.ENGLISH);
        Date date = new Date();
        String currentTimestamp = dateFormat.format(date);
        // "dd MMM yyyy hh:mm " with its trailing space is 18 characters, so date_ ends with that
        // space and time_ holds only the marker. The marker is then rewritten as upper-case AM or
        // PM, giving text shaped like dd MMM yyyy hh:mm AM, which parseTimestamp reads back.
        String date_ = currentTimestamp.substring(0,18);
        String time_ = currentTimestamp.substring(18);
        
        if(time_.contains("a") || time_.contains("A"))
        	currentTimestamp = date_.concat("AM");
        else
        	currentTimestamp = date_.concat("PM");
        
    	return currentTimestamp;
    }
    
    /**
     * commit blocks until the preferences file is written, and its boolean result is not checked.
     * clearSession later resets this key to an empty string.
     */
    public static void setUserId(Context context, String userid)
    {
		SharedPreferences sharedpreferences = context.getSharedPreferences("sp_retailer_caf_pickup", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString("userid", userid);
		editor.commit();
    }
    
	public static String getUserId(Context context)
	{
		SharedPreferences sharedpreferences = context.getSharedPreferences("sp_retailer_caf_pickup", Context.MODE_PRIVATE);
		return sharedpreferences.getString("userid", "");
	}
	
	public static void setUsername(Context context, String username)
    {
		SharedPreferences sharedpreferences = context.getSharedPreferences("sp_retailer_caf_pickup", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		
		editor.putString("username", username);
		editor.commit();
    }
	
	/**
	 * Reads false until setLoggedIn(true) is called, and again after clearSession.
	 */
	public static boolean isLoggedIn(Context context)
    {
		SharedPreferences sharedpreferences = context.getSharedPreferences("sp_retailer_caf_pickup", Context.MODE_PRIVATE);
		return sharedpreferences.getBoolean("isLogin", false);
    }
	
	public static void setLoggedIn(Context context, boolean loggedIn)
    {
		SharedPreferences sharedpreferences = context.getSharedPreferences("sp_retailer_caf_pickup", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putBoolean("isLogin", loggedIn);
		editor.commit();
    }
	
	public static String getUsername(Context context)
	{
		SharedPreferences sharedpreferences = context.getSharedPreferences("sp_retailer_caf_pickup", Context.MODE_PRIVATE);
		return sharedpreferences.getString("username", "");
	}
	
	/**
	 * Reads driverId, which clearSession blanks; an absent value reads as an empty string.
	 */
	public static String getDriverId(Context context)
	{
		SharedPreferences sharedpreferences = context.getSharedPreferences("sp_retailer_caf_pickup", Context.MODE_PRIVATE);
		return sharedpreferences.getString("driverId", "");
	}
	
	/**
	 * Blanks the user, username, driver, login and agent-code entries in a single commit. The
	 * access and refresh tokens are left as stored.
	 */
	public static void clearSession(Context context)
	{
		try
		{
			SharedPreferences sharedpreferences = context.getSharedPreferences("sp_retailer_caf_pickup", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putString("userid", "");
			editor.putString("username", "");
			editor.putString("driverId", "");
			editor.putBoolean("isLogin", false);
			editor.putString("agentCode", "");
			editor.commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static String extractCafNumber(String xml)
	{
		// The reluctant group stops at the nearest closing tag, so only the first element counts:
		// "<cafNo>12</cafNo><cafNo>34</cafNo>" yields 12. Dot excludes line breaks, so a value
		// spanning lines is not found. No match, or a null input whose exception is caught, gives
		// null.
		String regexString = "<cafNo>(.*?)</cafNo>";
		String cafNumber = null;
		
		try
		{
			Pattern pattern = Pattern.compile(regexString);
			Matcher matcher = pattern.matcher(xml);
			
			if (matcher.find()) 
				cafNumber = matcher.group(1);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return cafNumber;
	}
	
	/**
	 * Tokens live under access_token and refresh_token in the same preferences file, and an unset
	 * token reads as an empty string.
	 */
	public static void setAccessToken(Context context, String accessToken)
    {
		SharedPreferences sharedpreferences = context.getSharedPreferences("sp_retailer_caf_pickup", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString("access_token", accessToken);
		editor.commit();
    }
	
	public static String getAccessToken(Context context)
	{
		SharedPreferences sharedpreferences = context.getSharedPreferences("sp_retailer_caf_pickup", Context.MODE_PRIVATE);
		return sharedpreferences.getString("access_token", "");
	}
	
	public static void setRefreshToken(Context context, String refreshToken)
    {
		SharedPreferences sharedpreferences = context.getSharedPreferences("sp_retailer_caf_pickup", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString("refresh_token", refreshToken);
		editor.commit();
    }
	
	public static String getRefreshToken(Context context)
	{
		SharedPreferences sharedpreferences = context.getSharedPreferences("sp_retailer_caf_pickup", Context.MODE_PRIVATE);
		return sharedpreferences.getString("refresh_token", "");
	}
	
	public static void setAgentCode(Context context, String AgentCode)
    {
		SharedPreferences sharedpreferences = context.getSharedPreferences("sp_retailer_caf_pickup", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString("agentCode", AgentCode);
		editor.commit();
    }
	
	public static String getAgentCode(Context context)
	{
		SharedPreferences sharedpreferences = context.getSharedPreferences("sp_retailer_caf_pickup", Context.MODE_PRIVATE);
		return sharedpreferences.getString("agentCode", "");
	}

	/**
	 * Requires a non-null password of at least eight characters containing a digit, a lowercase
	 * and an uppercase ASCII letter, checked by lookaheads over the whole string. For example,
	 * abcdefG1 passes, and abcdefgh fails for lacking both an uppercase letter and a digit. A line
	 * break anywhere fails, because dot does not match it.
	 */
	public static boolean isValidPassword(String password)
	{
		if(password.length() >= 8)
		{
			String pwdPattern = "(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).{8,}$";
			Pattern pattern = Pattern.compile(pwdPattern);  
			Matcher matcher = pattern.matcher(password);  
		 
			return matcher.matches();
		}
		else
			return false;
	}

	public static void logIfDebuggable(Context context, String message)
	{
		try 
		{
			// Prints to standard output only when the installed application carries
			// FLAG_DEBUGGABLE; builds without that flag print nothing.
			boolean debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	
			if (debuggable)
				System.out.println(message);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static String getAppVersion(Context context)
	{
		String version = "";
		
		try 
		{
			// Flags 0 request no extra package details; versionName comes from the manifest, and a
			// failed lookup leaves the empty string.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		return version;
	}
	
	public static void openPlayStore(Context context)
	{
		// A market URI for this package. When no installed app handles it, a toast is shown
		// instead of letting the exception escape.
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);

		try
		{
			context.startActivity(marketIntent);
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
		}
	}

	// Treated as background unless a foreground process or the top task belongs to this package
	public static boolean isAppInBackground(Context context) 
    {
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        
        // The cut-off is strictly above KITKAT_WATCH: newer releases scan every foreground
        // process's package list, while older ones read only the single most recent task from
        // getRunningTasks(1).
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) 
        {
            for(RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) 
            {
                if(processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) 
                {
                    for(String activeProcess : processInfo.pkgList) 
                    {
                        if(activeProcess.equals(context.getPackageName())) 
                        	isInBackground = false;
                    }
                }
            }
        } 
        else 
            isInBackground = !activityManager.getRunningTasks(1).get(0).topActivity.getPackageName().equals(context.getPackageName());

        return isInBackground;
   }
}
