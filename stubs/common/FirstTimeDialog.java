// Stand-in for the caller-ID SDK, which no registry serves: a plain dialog.
package common;

import android.app.Dialog;
import android.content.Context;

public class FirstTimeDialog extends Dialog {
    public FirstTimeDialog(Context context) {
        super(context);
    }
}
