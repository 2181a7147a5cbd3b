package emoji.keyboard.emoticonkeyboard.cool;

import android.preference.PreferenceManager;

import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.b_2;

/**
 * Method a turns the lock-screen preference off and finishes the activity. onPositive only closes
 * the dialog.
 */
final class PolicyDialogCallback implements b_2.c {
    final CoolFragment fragment;

    PolicyDialogCallback(CoolFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(b_2 dialog) {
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
    public void onPositive(b_2 dialog) {
        dialog.dismiss();
    }

    @Override
    public void onNegative(b_2 dialog) {
    }
}
