package emoji.keyboard.emoticonkeyboard.cool;

import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.latin.utils.BrightnessUtils;

/**
 * Resets window brightness on any touch of the content. Returning false leaves the touch to the
 * content's own handling.
 */
final class ContentTouchListener implements View.OnTouchListener {
    final CoolFragment fragment;

    ContentTouchListener(CoolFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (fragment.getActivity() != null) {
            int brightness = BrightnessUtils.getBrightness(fragment.getActivity());
            int brightnessNow = (int) fragment.getActivity().getWindow().getAttributes().screenBrightness;
            if (brightnessNow != brightness) {
                BrightnessUtils.setBrightness(fragment.getActivity(), brightness);
            }
        }
        return false;
    }
}
