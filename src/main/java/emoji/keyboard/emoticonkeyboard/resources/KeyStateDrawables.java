/*
 * Builds a key background StateListDrawable whose per-state images are loaded by name from the
 * chosen theme package through ThemeResources. A StateListDrawable uses the first entry whose
 * state set matches the view's current states, so order matters here. Combinations with pressed or
 * checked come before their plainer forms, and the empty state set comes last as the catch-all.
 * Each call reads the theme package again and loads new drawable instances.
 */
package emoji.keyboard.emoticonkeyboard.resources;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

import emoji.keyboard.emoticonkeyboard.R;

public final class KeyStateDrawables {
	public static StateListDrawable buildKeyDrawable(final Context ctx){
		StateListDrawable stateListDrawable = new StateListDrawable();

      	// The pressed entry sits above the unpressed one for the same base state; in the reverse
      	// order the unpressed entry would match first and the pressed image would never show.
      	stateListDrawable.addState(new int[] { android.R.attr.state_single, android.R.attr.state_pressed },
      			ThemeResources.loadDrawable(ctx, ThemeResources.getThemePackage(ctx), "btn_keyboard_key_func_pressed"));
      	stateListDrawable.addState(new int[] { android.R.attr.state_single },
      			ThemeResources.loadDrawable(ctx, ThemeResources.getThemePackage(ctx), "btn_keyboard_key_func_normal"));
      	stateListDrawable.addState(new int[] { android.R.attr.state_active, android.R.attr.state_pressed },
        		ThemeResources.loadDrawable(ctx, ThemeResources.getThemePackage(ctx), "btn_keyboard_key_regular_action_bg_pressed"));
      	stateListDrawable.addState(new int[] { android.R.attr.state_active },
        		ThemeResources.loadDrawable(ctx, ThemeResources.getThemePackage(ctx), "btn_keyboard_key_regular_action_bg"));
      	stateListDrawable.addState(new int[] { android.R.attr.state_checkable, android.R.attr.state_checked, android.R.attr.state_pressed },
        		ThemeResources.loadDrawable(ctx, ThemeResources.getThemePackage(ctx), "btn_keyboard_key_pressed_on"));
      	stateListDrawable.addState(new int[] { android.R.attr.state_checkable, android.R.attr.state_pressed },
        		ThemeResources.loadDrawable(ctx, ThemeResources.getThemePackage(ctx), "btn_keyboard_key_pressed_off"));
      	stateListDrawable.addState(new int[] { android.R.attr.state_checkable, android.R.attr.state_checked },
        		ThemeResources.loadDrawable(ctx, ThemeResources.getThemePackage(ctx), "btn_keyboard_key_normal_on"));
      	stateListDrawable.addState(new int[] { android.R.attr.state_checkable },
        		ThemeResources.loadDrawable(ctx, ThemeResources.getThemePackage(ctx), "btn_keyboard_key_normal_off"));
      	// Taken from this app's own resources rather than from the theme package.
      	stateListDrawable.addState(new int[] { android.R.attr.state_empty },
        		ctx.getResources().getDrawable(R.drawable.transparent));
      	stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
      			ThemeResources.loadDrawable(ctx, ThemeResources.getThemePackage(ctx), "btn_keyboard_key_pressed"));
      	// An empty state set matches any state, so this entry must stay last.
      	stateListDrawable.addState(new int[] { },
      			ThemeResources.loadDrawable(ctx, ThemeResources.getThemePackage(ctx), "btn_keyboard_key_normal"));

        return stateListDrawable;
	}
}
