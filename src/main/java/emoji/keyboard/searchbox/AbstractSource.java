/*
 * Gives the app's suggestion sources shared plumbing and defaults. It keeps the context, handler
 * and executor passed in at construction for subclasses to use. It also builds a voice web-search
 * intent and checks versions against the package named by getSuggestPackage, which each subclass
 * supplies. Voice search reports off, and each source is its own root.
 */
package emoji.keyboard.searchbox;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;

import emoji.keyboard.searchbox.suggestion.Suggestion;
import emoji.keyboard.searchbox.util.TaskExecutor;

/**
 * Base of the app's own suggestion sources: keeps the context, the main-thread handler and the
 * executor the queries run on.
 */
public abstract class AbstractSource implements Suggestion {

    private final Context context;
    private final Handler handler;
    private final TaskExecutor executor;

    public AbstractSource(Context context, Handler handler, TaskExecutor executor) {
        this.context = context;
        this.handler = handler;
        this.executor = executor;
    }

    protected Context getContext() {
        return context;
    }

    protected Handler getHandler() {
        return handler;
    }

    protected TaskExecutor getExecutor() {
        return executor;
    }

    @Override
    public Intent createVoiceWebSearchIntent(Bundle appData) {
        Intent intent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
        // The flag lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        if (appData != null) {
            intent.putExtra(android.app.SearchManager.APP_DATA, appData);
        }
        return intent;
    }

    /**
     * The version code of the package the source's suggestions come from, or 0 when it is not
     * installed.
     */
    @Override
    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(getSuggestPackage(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives 0, which isVersionCodeCompatible then compares like any
            // other code.
            return 0;
        }
    }

    @Override
    public boolean isVersionCodeCompatible(int versionCode) {
        // Compatible when installed at or above the given code: installed 12 against 10 passes,
        // while a missing package reads 0 and fails any positive requirement.
        return getVersionCode() >= versionCode;
    }

    @Override
    public Suggestion getRoot() {
        return this;
    }

    @Override
    public boolean voiceSearchEnabled() {
        return false;
    }
}
