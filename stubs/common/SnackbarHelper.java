// Stand-in for the caller-ID SDK, which no registry serves: shows a snackbar.
package common;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackbarHelper {
    public static void show(Activity activity, View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    public static void showWithUndo(Activity activity, View view, String text, final UndoCallback callback) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).setAction("Undo", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onUndo();
            }
        }).show();
    }
}
