// Stand-in for the caller-ID SDK, which no registry serves: dialling codes by ISO country code.
package common;

import java.util.HashMap;
import java.util.Map;

public class CountryCodes {
    public final Map<String, String> codes = new HashMap<String, String>();

    public CountryCodes() {
        String[] pairs = {"US", "1", "CA", "1", "GB", "44", "DE", "49", "FR", "33", "IT", "39", "ES", "34", "DK", "45",
                "SE", "46", "NO", "47", "NL", "31", "IN", "91", "CN", "86", "JP", "81", "BR", "55", "MX", "52", "RU", "7",
                "AU", "61"};
        for (int i = 0; i < pairs.length; i += 2) {
            codes.put(pairs[i], pairs[i + 1]);
        }
    }
}
