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
    public final void onSuccess(int paramInt, Header[] paramArrayOfHeader,
                                byte[] paramArrayOfByte) {
        // A null body leaves the cache unchanged.
        if (paramArrayOfByte != null) {
            String str = new String(paramArrayOfByte);
            try {

                JSONObject JSONObject1 = new JSONObject(str);
                // A missing "promotions" key throws JSONException, which is caught, leaving the
                // cache unchanged.
                JSONArray localJSONArray = JSONObject1.getJSONArray("promotions");

                TopMenuPromotionFromServer localOnlineArtInfo = null;

                // An empty array skips parsing, so the previous items stay cached rather than
                // being cleared.
                if (localJSONArray.length() != 0) {

                    Gson localGson = new Gson();

                    Type localType = new TypeToken<TopMenuPromotionFromServer>() {

                    }.getType();
                    // Gson parses the whole body again into the typed model; the JSONObject pass
                    // only checks the array.
                    localOnlineArtInfo = localGson.fromJson(str, localType);
                }

                if ((localOnlineArtInfo != null) && (localOnlineArtInfo.promotions != null)) {

                    TopMenuPromotionCache.tempPromotionItems.clear();

                    for (TopMenuPromotionInfo promotionInfo : localOnlineArtInfo.promotions) {
                        boolean isClicked = false;

                        // Keep the clicked state of items that were already shown
                        for (TopMenuPromotionItem item : TopMenuPromotionCache.promotionItems) {

                            // Clicked state carries over by package_name, so a promotion already
                            // clicked stays marked after a refresh.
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

                    // promotionItems is cleared and refilled rather than reassigned, so other
                    // holders of the same list see the new items.
                    TopMenuPromotionCache.promotionItems.clear();

                    TopMenuPromotionCache.promotionItems.addAll(TopMenuPromotionCache
                            .tempPromotionItems);
                }
            } catch (JSONException paramArrayOfHeaderr) {

                paramArrayOfHeaderr.printStackTrace();
            }

        }
    }

    @Override
    public final void onFailure(int paramInt, Header[] paramArrayOfHeader,
                                byte[] paramArrayOfByte, Throwable paramThrowable) {

        // Failures only log; the cached items are kept.
        Log.e("", "query online art info failure");
    }
}
