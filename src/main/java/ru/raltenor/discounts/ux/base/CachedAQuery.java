package ru.raltenor.discounts.ux.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.AQuery;

import java.util.HashMap;
import java.util.Map;

import ru.raltenor.discounts.R;

public class CachedAQuery extends AQuery {
    /**
     * It maps exact image URLs to bundled drawables. A lookup matches only the identical string,
     * including the double slash.
     */
    public static Map<String, Integer> cacheMap;

    public static Map<String, Integer> getCacheMap() {
        // The map is built lazily on first use and never cleared. It is not synchronized.
        if (cacheMap == null) {
            cacheMap = new HashMap<>();
            cacheMap.put("https://www.raltenor.ru/ibMobile//images/discounts/categories/27.png", R.drawable.cache_discounts_categories_27);
            cacheMap.put("https://www.raltenor.ru/ibMobile//images/discounts/categories/23.png", R.drawable.cache_discounts_categories_23);
            cacheMap.put("https://www.raltenor.ru/ibMobile//images/discounts/categories/1.png", R.drawable.cache_discounts_categories_1);
            cacheMap.put("https://www.raltenor.ru/ibMobile//images/discounts/categories/12.png", R.drawable.cache_discounts_categories_12);
            cacheMap.put("https://www.raltenor.ru/ibMobile//images/discounts/categories/17.png", R.drawable.cache_discounts_categories_17);
        }
        return cacheMap;
    }

    public CachedAQuery(Activity act) {
        super(act);
    }

    public CachedAQuery(Activity act, View root) {
        super(act, root);
    }

    public CachedAQuery(Context context) {
        super(context);
    }

    public CachedAQuery(View root) {
        super(root);
    }

    /**
     * @param imageFileNameOrURL  если адрес есть в кэше, подставляется встроенный ресурс
     */
    @Override
    public AQuery image(String imageFileNameOrURL) {
        if (getCacheMap().containsKey(imageFileNameOrURL)) {
            // The call resolves to image(int), which loads the bundled resource without any
            // network request.
            return image(getCacheMap().get(imageFileNameOrURL));
        }
        else {
            return super.image(imageFileNameOrURL);
        }
    }

    /**
     * @param imageFileNameOrURL String image URL
     * @param memCache boolean recommended to cache the loaded image in memory
     * @param fileCache boolean recommended to cache the loaded image in disk
     * @param targetWidth resize image hint, 0 means no resize.
     * @param fallbackId invalid url fallback image, 0 means use default image
     */
    @Override
    public AQuery image(String imageFileNameOrURL, boolean memCache, boolean fileCache, int targetWidth, int fallbackId) {
        if (getCacheMap().containsKey(imageFileNameOrURL)) {
            // A URL found in the map ignores the cache, resize and fallback arguments, and the
            // bundled drawable is shown as is.
            return image(getCacheMap().get(imageFileNameOrURL));
        }
        else {
            return super.image(imageFileNameOrURL, memCache, fileCache, targetWidth, fallbackId);
        }
    }
}
