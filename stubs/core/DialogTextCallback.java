// Stand-in for the caller-ID SDK, which no registry serves.
package core;

import android.app.Dialog;

public interface DialogTextCallback {
    void onTextEntered(Dialog dialog, String text);
}
