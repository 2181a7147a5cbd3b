/*
 * Static helpers that read resources from another installed package by name, used for themes. Each
 * loader gets that package's Resources from PackageManager and resolves "<package>:<type>/<name>"
 * to an id with getIdentifier. It returns the resource, or null or 0 when the package or name is
 * missing. The chosen theme package lives under "keyboard_theme_pkg" in the default shared
 * preferences, and several methods are aliases over the same lookups. initPrefixes must run before
 * isThemePackage or isStylePackage, which otherwise match nothing.
 */
package emoji.keyboard.emoticonkeyboard.resources;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.kkuirearch.utils.Utils;

import java.util.ArrayList;

public final class ThemeResources {
	/**
	 * Filled only by initPrefixes; each call appends the same prefixes again, so repeated calls
	 * duplicate entries without changing match results.
	 */
	private static final ArrayList<String> themePrefixes= new ArrayList<String>();
	private static final ArrayList<String> stylePrefixes= new ArrayList<String>();
	
    public final static void initPrefixes() {
    	themePrefixes.add("com.sydarex.emoji.keyboard.theme.");
    	themePrefixes.add("free.slots.machine.casino.");

    	stylePrefixes.add("com.emojifamily.emoji.keyboard.style.");
    	stylePrefixes.add("com.emojifamily.emoji.keyboard.font.");
    }

    /**
     * Matches a prefix anywhere in the name, not only at its start, and returns false while the
     * list is empty.
     */
    public final static boolean isThemePackage(String packageName) {
    	for (String prefix : themePrefixes) {
			if (packageName.contains(prefix))
				return true;
		}
		return false;
    }

    public final static boolean isStylePackage(String packageName) {
    	for (String prefix : stylePrefixes) {
			if (packageName.contains(prefix))
				return true;
		}
		return false;
    }
	
	/**
	 * Load drawable from theme package
	 * @return loaded drawable
	 */
	public final static Drawable loadDrawable(final Context ctx, final String packageName, final String resName) {
		try {
        	final Resources wxres = ctx.getPackageManager().getResourcesForApplication(packageName);
        	// getIdentifier returns 0 when no resource of that type and name exists in the
        	// package.
        	final int wx = wxres.getIdentifier(packageName + ":drawable/" + resName, null, null);
        	if(wx != 0) {
    			return wxres.getDrawable(wx);
        	} else {
        		return null;
        	}    		
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	} catch (OutOfMemoryError e) {
    		e.printStackTrace();
    	}
        return null;
    }

	public static Bitmap loadBitmap(final Context ctx, final String packageName, final String resName, final int pixelCount) {
		try {
        	final Resources wxres = ctx.getPackageManager().getResourcesForApplication(packageName);
        	final int wx = wxres.getIdentifier(packageName + ":drawable/" + resName, null, null);
        	if(wx != 0) {
        		// Passes pixelCount and 300 on to Utils.decodeSampledBitmapFromResource, which
        		// does the sampled decode.
        		return Utils.decodeSampledBitmapFromResource(wxres, wx, pixelCount, 300);
        	} else {
        		return null;
        	}    		
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	} catch (OutOfMemoryError e) {
    		e.printStackTrace();
    	}
        return null;
	}

	/**
	 * Load color from theme
	 * @return color or 0 
	 */
	public final static int loadColor(final Context ctx, final String packageName, final String resName) {
		try {
			final Resources wxres = ctx.getPackageManager().getResourcesForApplication(packageName);
        	final int wx = wxres.getIdentifier(packageName + ":color/" + resName, null, null);
        	if(wx != 0) {
    			return wxres.getColor(wx);
        	} else {
	    		// 0 is also a real color value (fully transparent), so callers can't tell a
	    		// missing color from a transparent one.
	    		return 0;
	    	}

    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	return 0;
	} 
	
	/**
	 * Load string array from theme
	 * @return string array or null 
	 */
	public final static String[] loadStringArray(final Context ctx, final String packageName, final String resName) {
		try {
			final Resources wxres = ctx.getPackageManager().getResourcesForApplication(packageName);
        	final int wx = wxres.getIdentifier(packageName + ":array/" + resName, null, null);
        	if(wx != 0) {
    			return wxres.getStringArray(wx);
        	} else {
	    		return null;
	    	}

    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	return null;
	}

	/**
	 * Load string from theme
	 * @return string or null 
	 */
	public final static String loadString(final Context ctx, final String packageName, final String resName) {
		try {
			final Resources wxres = ctx.getPackageManager().getResourcesForApplication(packageName);
        	final int wx = wxres.getIdentifier(packageName + ":string/" + resName, null, null);
        	if(wx != 0) {
    			return wxres.getString(wx);
        	} else {
	    		return null;
	    	}

    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	return null;
	}

    public final static boolean hasThemePackage(final Context ctx) {
        String themePackage = PreferenceManager.getDefaultSharedPreferences(ctx).getString("keyboard_theme_pkg", "");
        // The empty-string default means no theme package is chosen.
        return !themePackage.equals("");
    }
    
    public final static String getThemePackage(final Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("keyboard_theme_pkg", "");
    }

    /** The chosen theme package: the name some callers use for getThemePackage. */
    public final static String getCurrentTheme(final Context ctx) {
        return getThemePackage(ctx);
    }

    /** Whether a theme package is chosen: other names for hasThemePackage. */
    public final static boolean hasExternalTheme(final Context ctx) {
        return hasThemePackage(ctx);
    }

    /**
     * A third name for hasThemePackage.
     */
    public final static boolean isCustomThemeActive(final Context ctx) {
        return hasThemePackage(ctx);
    }

    /**
     * Alias for loadDrawable, with the same null results.
     */
    public final static Drawable getDrawable(final Context ctx, final String packageName, final String resName) {
        return loadDrawable(ctx, packageName, resName);
    }

    /**
     * Alias for loadColor, so a missing color is also 0 here.
     */
    public final static int getColor(final Context ctx, final String packageName, final String resName) {
        return loadColor(ctx, packageName, resName);
    }

    /**
     * Alias for loadStringArray, which returns null when the array is missing.
     */
    public final static String[] getStringArray(final Context ctx, final String packageName, final String resName) {
        return loadStringArray(ctx, packageName, resName);
    }
}
