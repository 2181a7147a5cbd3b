package emoji.keyboard.emoticonkeyboard.cool;

import android.view.View;

import com.android.inputmethod.latin.utils.BrightnessUtils;
import emoji.keyboard.emoticonkeyboard.R;

/**
 * Restores brightness, then toggles the popup under the menu button.
 */
final class MenuClickListener implements View.OnClickListener {
    final CoolFragment fragment;

    MenuClickListener(CoolFragment fragment) {
        this.fragment = fragment;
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
        if (fragment.popupWindow != null) {
            if (fragment.popupWindow.isShowing()) {
                fragment.popupWindow.dismiss();
            } else {
                // Shifts the popup left by 8 dp per character of the settings label. For example,
                // 8 characters give 64 dp, which is 128 px at density 2. It also drops 4 dp down.
                int strLen = (fragment.getString(R.string.settings)).length();
                int _offsetValue = CoolFragment.dpToPx(fragment.appContext, strLen * 8);
                fragment.popupWindow.showAsDropDown(fragment.popMenuButton, _offsetValue * -1, CoolFragment.dpToPx(fragment.appContext, 4));
            }
        }
    }
}
