package emoji.keyboard.emoticonkeyboard.cool;

import android.preference.PreferenceManager;

import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.TurnOffPromptDialog;

/**
 * onTurnOff turns the lock-screen preference off and finishes the activity. onPositive only closes
 * the dialog.
 */
final class PolicyDialogCallback implements TurnOffPromptDialog.Callback {
    final CoolFragment fragment;

    PolicyDialogCallback(CoolFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTurnOff(TurnOffPromptDialog dialog) {
        // The preference is written before the activity finishes, so the change is already queued
        // on exit.
        PreferenceManager.getDefaultSharedPreferences(this.fragment.appContext).edit()
                .putBoolean(CoolService.lockScreenEnable, false).apply();
        dialog.dismiss();
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }

    @Override
    public void onPositive(TurnOffPromptDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onNegative(TurnOffPromptDialog dialog) {
    }
}
