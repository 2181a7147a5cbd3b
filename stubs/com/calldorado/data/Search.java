// Stand-in for the caller-ID SDK, which no registry serves: a caller-ID search result, read from its JSON.
package com.calldorado.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class Search {
    public ArrayList<Item> items = new ArrayList<Item>();

    public static Search fromJson(JSONObject json) {
        Search search = new Search();
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            if (o == null) {
                continue;
            }
            Item item = new Item();
            item.itemId = o.optString("id", null);
            item.name = o.optString("name", null);
            item.type = o.optString("type", null);
            item.business = o.optBoolean("business");
            item.spam = o.optBoolean("spam");
            item.rating = (float) o.optDouble("rating", 0d);
            JSONArray phones = o.optJSONArray("phones");
            for (int j = 0; phones != null && j < phones.length(); j++) {
                Phone phone = new Phone();
                JSONObject p = phones.optJSONObject(j);
                phone.number = p != null ? p.optString("number", null) : phones.optString(j);
                item.phones.add(phone);
            }
            JSONArray emails = o.optJSONArray("emails");
            for (int j = 0; emails != null && j < emails.length(); j++) {
                Email email = new Email();
                JSONObject e = emails.optJSONObject(j);
                email.address = e != null ? e.optString("address", null) : emails.optString(j);
                item.emails.add(email);
            }
            JSONArray addresses = o.optJSONArray("addresses");
            for (int j = 0; addresses != null && j < addresses.length(); j++) {
                JSONObject a = addresses.optJSONObject(j);
                if (a != null) {
                    Address address = new Address();
                    address.street = a.optString("street", null);
                    address.houseNumber = a.optString("houseNumber", null);
                    address.city = a.optString("city", null);
                    address.postalCode = a.optString("postalCode", null);
                    address.country = a.optString("country", null);
                    item.addresses.add(address);
                }
            }
            search.items.add(item);
        }
        return search;
    }

    public static Item getFirstItem(Search search) {
        return hasItems(search) ? search.items.get(0) : null;
    }

    public static boolean hasItems(Search search) {
        return search != null && search.items != null && !search.items.isEmpty();
    }
}
