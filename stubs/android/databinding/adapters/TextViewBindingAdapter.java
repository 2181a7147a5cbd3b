// Stand-in for the Android data binding runtime, which no registry serves (Maven Central has only its
// base library).
package android.databinding.adapters;

import android.widget.TextView;

public class TextViewBindingAdapter {
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0)) {
            return;
        }
        if (text != null && text.equals(old)) {
            return;
        }
        view.setText(text);
    }
}
