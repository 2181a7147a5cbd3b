// Stand-in for the caller-ID SDK, which no registry serves.
package common;

import android.app.Dialog;

public interface InputCallback {
    void onInput(Dialog dialog, String text);
}
