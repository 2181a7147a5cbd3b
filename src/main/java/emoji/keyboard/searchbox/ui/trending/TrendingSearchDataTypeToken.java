/*
 * Gson type token for TrendingSearchData; parseTrendingWords hands its getType() to Gson to decode
 * the trending-words JSON.
 */
package emoji.keyboard.searchbox.ui.trending;

import com.google.gson.reflect.TypeToken;
import com.miriria.promotion.entity.TrendingSearchData;

final class TrendingSearchDataTypeToken extends TypeToken<TrendingSearchData> {
	
	final TrendingSearchView view;

	TrendingSearchDataTypeToken(TrendingSearchView view) {
		super();
		this.view = view;
	}
}
