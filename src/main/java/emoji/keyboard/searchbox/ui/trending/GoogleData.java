package emoji.keyboard.searchbox.ui.trending;

import android.util.Log;

import java.util.Locale;

public class GoogleData {
    private static final String TAG = GoogleData.class.getSimpleName();

    /**
     * country code enum for google trends
     */
    public static enum GoogleCountry {
        /**
         * The constants are looked up by name, so each name must match the uppercase country
         * string that Locale.getCountry() returns.
         */
        US(1), AR(30), AU(8), AT(44), BE(41), BR(18), CA(13), CL(38), CO(32), CS(
                43), DK(49), EG(29), FI(50), FR(16), DE(15), GR(48), HK(10), HU(
                45), IN(3), ID(19), IL(6), IT(27), JP(4), KG(37), MY(34), MX(21), NL(
                17), NG(52), NO(51), PH(25), PL(31), PT(47), RO(39), RU(14), SA(
                36), SG(5), ZA(40), KP(23), KR(23), ES(26), SE(42), CH(46), TW(12), TH(
                33), TR(24), UA(35), GB(9), VN(28);

        private int value;

        private GoogleCountry(int country) {
            this.value = country;
        }

        @Override
        public final String toString() {
            return String.valueOf(value);
        }
    }

    /**
     * get Google trending search Country.
     *
     * @return The country code of default locale if support, otherwise default
     *         "1" as "US"
     */
    public static String getCountryCode() {
        String country = Locale.getDefault().getCountry();
        // US is the fallback when the locale's country has no matching constant.
        String googleCountry = GoogleCountry.US.toString();
        try {
            // valueOf needs the exact constant name. Uppercasing with Locale.US avoids
            // locale-specific case rules. An empty country, as in a locale without a region, also
            // throws IllegalArgumentException and falls back to US.
            googleCountry = GoogleCountry.valueOf(country.toUpperCase(Locale.US))
                    .toString();
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Do not support current country: "
                    + Locale.getDefault().getDisplayCountry(Locale.US)
                    + " to get trending search words from google.");
        }
        return googleCountry;
    }

    /**
     * The "key" parameter of the trending requests, which is the Google trends country code.
     */
    public static String getApiKey() {
        return getCountryCode();
    }
}
