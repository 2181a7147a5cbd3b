package com.brinefen.keyboard.kbd;

import com.miriria.ads.CampaignUtils;
import com.miriria.widget.SingleChoice;

/**
 * A theme whose package is not installed opens that package's store page.
 */
class CustomThemeClickListener implements SingleChoice.OnNormalClickListener {
	final ThemeManager activity;

	CustomThemeClickListener(ThemeManager activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(int index, Object object) {
		ThemeOption option = (ThemeOption) object;
		CampaignUtils.openUrl(activity, "market://details?id=" + option.packageName);
	}
}
