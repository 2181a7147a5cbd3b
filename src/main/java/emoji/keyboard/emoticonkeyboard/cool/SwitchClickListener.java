package emoji.keyboard.emoticonkeyboard.cool;

import android.view.View;
import android.widget.PopupWindow;

import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.TurnOffPromptDialog;
import com.android.inputmethod.latin.utils.BrightnessUtils;
import emoji.keyboard.emoticonkeyboard.R;

/**
 * Restores brightness, shows the turn-off prompt answered through PolicyDialogCallback, then
 * closes the popup.
 */
final class SwitchClickListener implements View.OnClickListener {
    final CoolFragment fragment;
    final PopupWindow window;

    SwitchClickListener(CoolFragment fragment, PopupWindow window) {
        this.fragment = fragment;
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null) {
            int brightness = BrightnessUtils.getBrightness(fragment.getActivity());
            int brightnessNow = (int) fragment.getActivity().getWindow().getAttributes().screenBrightness;
            if (brightnessNow != brightness) {
                BrightnessUtils.setBrightness(fragment.getActivity(), brightness);
            }
        }

        new TurnOffPromptDialog.Builder(fragment.getActivity())
                .content(R.string.msg_turnoff_prompt)
                .positiveText(R.string.turnoff_no)
                .applyDefaultStyle()
                .disableAutoDismiss()
                .showTurnOffButton()
                .disableCancelOnTouchOutside()
                .callback(new PolicyDialogCallback(fragment))
                .build()
                .show();

        // The popup closes whatever the answer to the dialog.
        window.dismiss();
    }
}
