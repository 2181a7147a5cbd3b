// Stand-in for the caller-ID SDK, which no registry serves: reads an InMobi native ad's JSON content
// (title, description, rating, icon, cta, landingURL, screenshots) into the caller-ID screen's
// InMobiInfo model, which the SDK's own tree holds, so it is found by name here.
package core;

import common.AdImage;
import common.MediaInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiInfoParser {
    private static final String MODEL = "com.calldorado.android.ad.adaptor.model.InMobiInfo";

    @SuppressWarnings("unchecked")
    public static <T> T parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            Class<?> c = Class.forName(MODEL);
            Object info = c.newInstance();
            c.getField("title").set(info, o.optString("title", null));
            c.getField("description").set(info, o.optString("description", null));
            c.getField("rating").setInt(info, o.optInt("rating"));
            c.getField("install").set(info, o.optString("cta", null));
            c.getField("landingUrl").set(info, o.optString("landingURL", null));
            JSONObject icon = o.optJSONObject("icon");
            if (icon != null) {
                AdImage image = new AdImage();
                image.url = icon.optString("url", null);
                c.getField("iconUrl").set(info, image);
            }
            JSONObject screenshots = o.optJSONObject("screenshots");
            if (screenshots != null) {
                MediaInfo media = new MediaInfo();
                media.url = screenshots.optString("url", null);
                media.width = screenshots.optInt("width");
                media.height = screenshots.optInt("height");
                media.aspectRatio = screenshots.optDouble("aspectRatio", 0d);
                c.getField("mediaInfo").set(info, media);
            }
            return (T) info;
        } catch (JSONException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
