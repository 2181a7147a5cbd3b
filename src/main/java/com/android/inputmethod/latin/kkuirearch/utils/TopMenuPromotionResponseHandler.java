/*
 * HTTP response handler that turns a promotions JSON reply into the shared TopMenuPromotionCache
 * lists. The body is first checked with org.json for a non-empty "promotions" array. Then Gson
 * maps the whole body to TopMenuPromotionFromServer, and new items are built in
 * tempPromotionItems. Each new item keeps the clicked flag of an older item with the same package
 * name. Finally promotionItems is replaced by the staged items; a failure, a missing array or an
 * empty array leaves the cache as it was.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.promotion.entity.TopMenuPromotionFromServer;
import com.miriria.promotion.entity.TopMenuPromotionInfo;
import com.miriria.promotion.entity.TopMenuPromotionItem;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TopMenuPromotionResponseHandler extends AsyncHttpResponseHandler {

    @Override
    public final void onSuccess(int statusCode, Header[] headers,
                                byte[] responseBody) {
        // A null body leaves the cache untouched.
        if (responseBody != null) {
            // Decoded with the platform default charset.
            String body = new String(responseBody);
            try {

                JSONObject json = new JSONObject(body);
                // getJSONArray throws JSONException when "promotions" is absent; the catch below
                // then skips every cache update.
                JSONArray promotionsArray = json.getJSONArray("promotions");

                TopMenuPromotionFromServer response = null;

                // An empty array leaves response null, so the old items stay rather than the cache
                // being emptied.
                if (promotionsArray.length() != 0) {

                    Gson gson = new Gson();

                    Type type = new TypeToken<TopMenuPromotionFromServer>() {

                    }.getType();
                    response = gson.fromJson(body, type);
                }

                if ((response != null) && (response.promotions != null)) {

                    // Clearing first keeps items from an earlier response out of the rebuilt list.
                    TopMenuPromotionCache.tempPromotionItems.clear();

                    for (TopMenuPromotionInfo promotionInfo : response.promotions) {
                        boolean isClicked = false;

                        // Keep the clicked state of items that were already shown
                        for (TopMenuPromotionItem item : TopMenuPromotionCache.promotionItems) {

                            // Matching is by exact package name. For example, if old items A
                            // (clicked) and C are followed by a reply with A and B, new A is
                            // marked clicked and B is not, while C is dropped.
                            if (item.package_name.equals(promotionInfo.package_name)
                                    && item.isClicked) {
                                isClicked = true;
                                break;
                            }
                        }

                        TopMenuPromotionItem bean = new TopMenuPromotionItem();
                        bean.icon = promotionInfo.icon;
                        bean.package_name = promotionInfo.package_name;
                        bean.title = promotionInfo.title;
                        bean.url = promotionInfo.url;
                        TopMenuPromotionCache.tempPromotionItems.add(bean);

                        if (isClicked) {
                            bean.isClicked = true;
                        }
                    }

                    // promotionItems ends up holding the same item objects as tempPromotionItems,
                    // not copies.
                    TopMenuPromotionCache.promotionItems.clear();

                    TopMenuPromotionCache.promotionItems.addAll(TopMenuPromotionCache
                            .tempPromotionItems);
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }

        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers,
                                byte[] responseBody, Throwable error) {

        // A failure is only logged, so the previous promotions remain in the cache.
        Log.e("", "query online art info failure");
    }
}
