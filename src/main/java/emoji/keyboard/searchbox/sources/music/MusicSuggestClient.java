/*
 * Searches the device's external audio library by track title and offers the matches as a
 * suggestion source named "music". getSuggestions runs a MediaStore query that keeps titles
 * containing the typed text, then wraps the resulting cursor in a CursorSourceResult. The
 * three-argument overload simply forwards to it. Most other overrides return fixed values or defer
 * to AbstractSource. Most of them first write a debug line naming their caller through logCall and
 * callerLocation. The only state is the query fields, so the methods can be called in any order.
 */
package emoji.keyboard.searchbox.sources.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.brinefen.keyboard.R;

import emoji.keyboard.searchbox.AbstractSource;
import emoji.keyboard.searchbox.Config;
import emoji.keyboard.searchbox.CursorSourceResult;
import emoji.keyboard.searchbox.suggestion.Suggestion;
import emoji.keyboard.searchbox.suggestion.SourceResult;
import emoji.keyboard.searchbox.suggestion.SuggestionCursor;
import emoji.keyboard.searchbox.util.TaskExecutor;

public final class MusicSuggestClient extends AbstractSource
{

    public MusicSuggestClient(Context context, Handler handler, TaskExecutor executor)
    {
        super(context, handler, executor);
    }

    /**
     * Walks the trace from the top and returns the first frame that is neither native nor in
     * Thread, formatted as "[ file:method:line ]". Skipping Thread frames such as getStackTrace
     * itself means the frame found is normally the method that captured the trace. It returns null
     * for a null array or when every frame is skipped.
     */
    private static String callerLocation(StackTraceElement elements[])
    {
        if (elements == null)
        {
            return null;
        }
        for (int index = 0; index < elements.length; index++)
        {
            StackTraceElement element = elements[index];
            if (!element.isNativeMethod() && !element.getClassName().equals(Thread.class.getName()))
            {
                return (new StringBuilder("[ ")).append(element.getFileName()).append(":").append(element.getMethodName()).append(":").append(element.getLineNumber()).append(" ]").toString();
            }
        }

        return null;
    }

    /**
     * Logs under the tag MusicClient; a null location is appended by StringBuilder as the text
     * "null".
     */
    private static void logCall(StackTraceElement elements[])
    {
        Log.d("MusicClient", (new StringBuilder(" log: ")).append(callerLocation(elements)).toString());
    }

    @Override
    public final Intent createVoiceWebSearchIntent(Bundle bundle)
    {
        // This override logs twice: once as a plain message and once with the caller location.
        Log.d("MusicClient", "createVoiceWebSearchIntent ");
        logCall(Thread.currentThread().getStackTrace());
        return super.createVoiceWebSearchIntent(bundle);
    }

    @Override
    public final int getMaxShortcuts(Config config)
    {
        logCall(Thread.currentThread().getStackTrace());
        // Allows up to 10,000,000 shortcuts; no smaller per-source cap is set here.
        return 10000000;
    }

    @Override
    public final SourceResult getSuggestions(String userQuery, int limit)
    {
        logCall(Thread.currentThread().getStackTrace());
        
        // The typed text is wrapped in % wildcards and bound to the single ? in SELECTION, so
        // "love" matches any title containing "love". Rows come back ordered by title, and the
        // trailing null passes no cancellation signal.
        final Cursor curMusic = getContext().getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                SELECTION, new String[] { "%"+userQuery+"%" }, SORT_ORDER, null);
        final MusicSuggestClient source = this;
        final String query = userQuery;
        // The cursor, which may be null, is handed to CursorSourceResult together with this source
        // and the query; this method does not close it.
        return new CursorSourceResult(source, query, curMusic); 
    }

    @Override
    public final SuggestionCursor refreshShortcut(String shortcutId, String extraData)
    {
        logCall(Thread.currentThread().getStackTrace());
        // Shortcuts are never refreshed for this source; every call returns null.
        return null;
    }

    @Override
    public final SuggestionCursor getSuggestions(String userQuery, int limit, boolean onlySource)
    {
        // The onlySource flag is dropped. Returning the SourceResult as a SuggestionCursor
        // compiles only because SourceResult is a subtype of it.
        return getSuggestions(userQuery, limit);
    }

    @Override
    public final String getName()
    {
        logCall(Thread.currentThread().getStackTrace());
        return "music";
    }

    @Override
    public final boolean isVersionCodeCompatible(int versionCode)
    {
        logCall(Thread.currentThread().getStackTrace());
        return super.isVersionCodeCompatible(versionCode);
    }

    @Override
    public final Intent createVoiceSearchIntent(Bundle bundle)
    {
        logCall(Thread.currentThread().getStackTrace());
        // Voice search yields a bare ACTION_MAIN intent with no component or data.
        return new Intent(Intent.ACTION_MAIN);
    }

    @Override
    public final boolean canRead()
    {
        logCall(Thread.currentThread().getStackTrace());
        return true;
    }

    @Override
    public final String getKey()
    {
        logCall(Thread.currentThread().getStackTrace());
        return "music";
    }

    @Override
    public final String getSuggestPackage()
    {
        logCall(Thread.currentThread().getStackTrace());
        return "music";
    }

    @Override
    public final int getVersionCode()
    {
        logCall(Thread.currentThread().getStackTrace());
        return super.getVersionCode();
    }

    @Override
    public final Drawable getSourceIcon()
    {
        logCall(Thread.currentThread().getStackTrace());
        // Both this drawable and getSourceIconUri read getSourceIconResource, so changing that one
        // id changes both.
        return getContext().getResources().getDrawable(getSourceIconResource());
    }

    @Override
    public final Uri getSourceIconUri()
    {
        logCall(Thread.currentThread().getStackTrace());
        return Uri.parse((new StringBuilder("android.resource://")).append(getContext().getPackageName()).append("/").append(getSourceIconResource()).toString());
    }

    @Override
    public final Suggestion getRoot()
    {
        logCall(Thread.currentThread().getStackTrace());
        return super.getRoot();
    }

    @Override
    public final int getSourceIconResource()
    {
        logCall(Thread.currentThread().getStackTrace());

        return R.mipmap.search_app_icon;
    }

    @Override
    public final boolean voiceSearchEnabled()
    {
        logCall(Thread.currentThread().getStackTrace());
        return super.voiceSearchEnabled();
    }

    @Override
    public final String getLogName()
    {
        logCall(Thread.currentThread().getStackTrace());
        return "music";
    }

    @Override
    public final ComponentName getIntentComponent()
    {
        logCall(Thread.currentThread().getStackTrace());
        // The class is given by its simple name, without a package prefix, inside this context's
        // package.
        return new ComponentName(getContext(), getClass().getSimpleName());
    }

    @Override
    public final CharSequence getLabel()
    {
        logCall(Thread.currentThread().getStackTrace());
        return "music";
    }

    @Override
    public final CharSequence getHint()
    {
        logCall(Thread.currentThread().getStackTrace());
        return "music";
    }

    @Override
    public final boolean queryAfterZeroResults()
    {
        logCall(Thread.currentThread().getStackTrace());
        return false;
    }

    @Override
    public final boolean includeInAllSources()
    {
        logCall(Thread.currentThread().getStackTrace());
        return true;
    }

    @Override
    public final String getDefaultIntentAction()
    {
        logCall(Thread.currentThread().getStackTrace());
        return "music";
    }

    /**
     * Columns read from the audio table: the row id, the title and display name, the MIME type,
     * and album and artist data with their ids and keys.
     */
    private String PROJECTION[] = {
            android.provider.MediaStore.Audio.Media._ID,
            android.provider.MediaStore.Audio.Media.TITLE,
            android.provider.MediaStore.Audio.Media.DISPLAY_NAME,
            android.provider.MediaStore.Audio.Media.MIME_TYPE,
            android.provider.MediaStore.Audio.Media.ALBUM,
            android.provider.MediaStore.Audio.Media.ALBUM_ID,
            android.provider.MediaStore.Audio.Media.ALBUM_KEY,
            android.provider.MediaStore.Audio.Media.ARTIST,
            android.provider.MediaStore.Audio.Media.ARTIST_ID,
            android.provider.MediaStore.Audio.Media.ARTIST_KEY

    };
    /**
     * Holds one placeholder, filled in getSuggestions with the wildcard-wrapped query.
     */
    private String SELECTION = android.provider.MediaStore.Audio.Media.TITLE + " LIKE ?";
    /**
     * Sorts ascending by title, since no direction is given.
     */
    private String SORT_ORDER = android.provider.MediaStore.Audio.Media.TITLE;
}
