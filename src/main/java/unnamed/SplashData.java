/*
 * Parses a splash-screen configuration JSON string into a validity flag and a list of SplashItem
 * entries, one for each element of "contents".
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashData {

    public boolean isValid;
    public List<SplashItem> items = new ArrayList<SplashItem>();

    /**
     * Returns null for null or empty input and for any parsing failure; a field of the wrong type
     * therefore throws away the whole result, not just that item.
     */
    public static SplashData parse(String json) {
        try {
            if (json == null || json.length() == 0) {
                return null;
            }
            SplashData splashData = new SplashData();
            JSONObject rootObject = new JSONObject(json);
            // A root without "isvalid" still gives a non-null object, marked invalid and with no
            // items.
            if (rootObject.has("isvalid")) {
                splashData.isValid = rootObject.optBoolean("isvalid", false);
                // Items are read only when the flag is true and "contents" exists. Each field is
                // optional, so a missing key leaves that setter uncalled and the field at its
                // default.
                if (splashData.isValid && rootObject.has("contents")) {
                    JSONArray contentsArray = rootObject.getJSONArray("contents");
                    int itemCount = contentsArray.length();
                    for (int i = 0; i < itemCount; i++) {
                        SplashItem item = new SplashItem();
                        JSONObject itemObject = contentsArray.getJSONObject(i);
                        if (itemObject.has("image_id")) {
                            item.setImageId(itemObject.getInt("image_id"));
                        }
                        if (itemObject.has("start_time")) {
                            item.setStartTime(itemObject.getLong("start_time"));
                        }
                        if (itemObject.has("end_time")) {
                            item.setEndTime(itemObject.getLong("end_time"));
                        }
                        if (itemObject.has("image_name")) {
                            item.setImageName(itemObject.getString("image_name"));
                        }
                        if (itemObject.has("image_url")) {
                            item.setImageUrl(itemObject.getString("image_url"));
                            // The cache key is a hash of the image URL, so an item without
                            // "image_url" has no cache key.
                            item.setCacheKey(HashUtil.hash(item.getImageUrl()));
                        }
                        if (itemObject.has("flash_time")) {
                            item.setFlashTime(itemObject.getInt("flash_time"));
                        }
                        if (itemObject.has("detailed")) {
                            item.setDetailed(itemObject.getInt("detailed"));
                        }
                        if (itemObject.has("detailed_url")) {
                            item.setDetailedUrl(itemObject.getString("detailed_url"));
                        }
                        splashData.items.add(item);
                    }
                }
            } else {
                splashData.isValid = false;
            }
            return splashData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
