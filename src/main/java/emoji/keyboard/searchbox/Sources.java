/*
 * Builds the search box's two sources, an SMS client and a music client, and wraps each in a
 * corpus. Both sources post to one main-thread Handler and run their work on the executor passed
 * in.
 */
package emoji.keyboard.searchbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import emoji.keyboard.searchbox.sources.music.MusicSuggestClient;
import emoji.keyboard.searchbox.sources.sms.ContactsSource;
import emoji.keyboard.searchbox.sources.sms.SmsSuggestClient;
import emoji.keyboard.searchbox.suggestion.Suggestion;

import java.util.ArrayList;
import java.util.List;

/**
 * The search box's sources (messages and music on the device) and the corpora over them.
 */
public class Sources {

    public final List<Suggestion> sources = new ArrayList<Suggestion>();
    public final List<SingleSourceCorpus> corpora = new ArrayList<SingleSourceCorpus>();

    public Sources(Context context, Config config, emoji.keyboard.searchbox.util.TaskExecutor executor) {
        Handler handler = new Handler(Looper.getMainLooper());
        SmsSuggestClient sms = new SmsSuggestClient(context, handler, executor);
        MusicSuggestClient music = new MusicSuggestClient(context, handler, executor);
        sources.add(sms);
        sources.add(music);
        // The SMS source is exposed through ContactsSource, which the list type requires to be a
        // SingleSourceCorpus, while the music source gets a plain corpus.
        corpora.add(new ContactsSource(context, config, sms));
        corpora.add(new SingleSourceCorpus(context, config, music));
    }

    /**
     * Only empties both lists and calls nothing on the source objects themselves.
     */
    public void close() {
        corpora.clear();
        sources.clear();
    }
}
