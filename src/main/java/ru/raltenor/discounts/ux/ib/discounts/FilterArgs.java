/*
 * Holds the current filter for discount map markers (category, search text, company and company
 * point ids) and decides marker by marker whether each one passes. Derived strings (the
 * comma-wrapped category id and the split search words) are cached in fields and rebuilt only when
 * their inputs change. An instance is therefore stateful and meant to be reused across many
 * isVisibleMarker calls.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.text.TextUtils;

import ru.raltenor.discounts.ux.ib.discounts.helper.DiscountMarkerInfo;

/**
 * All args for filter DiscountTabletFragment
 */
public class FilterArgs {
    public Long discountCatId;
    public String filterText;
    public Long[] companyPointIds;
    public Long[] companyIds;
    public Long lastCategoryId;
    public String categoryIdWithComma;
    public String lastFilterText;
    public String[] filterWords;
    //animated selected flag
    public boolean animated;

    public FilterArgs() {
    }

    /**
     * Copies only the four filter inputs; the arrays are shared by reference, and the caches and
     * the animated flag start fresh.
     */
    public FilterArgs(FilterArgs filterArgs) {
        discountCatId = filterArgs.discountCatId;
        companyPointIds = filterArgs.companyPointIds;
        companyIds = filterArgs.companyIds;
        filterText = filterArgs.filterText;
    }

    public final boolean objectsEqual(Object arg0, Object arg1) {
        if (arg0 == null && arg1 == null) return true;
        //одно null достаточно для неравенства
        if (arg0 == null || arg1 == null) return false;
        //гарантированно уже не null
        return arg0.equals(arg1);
    }

    /**
     * Unlike objectsEqual, two nulls give false here, so a null category always counts as changed
     * in getCategoryIdWithComma.
     */
    public final boolean longsEqual(Long long0, Long long1) {
        //одно null достаточно для неравенства
        if (long0 == null || long1 == null) return false;
        //гарантированно не null
        return long0.equals(long1);
    }

    public boolean containsCompanyId(Long companyId) {
        if (companyId == null) {
            return false;
        }

        if (companyIds == null || companyIds.length == 0) {
            return false;
        }
        for (int i = 0; i < companyIds.length; i++) {
            if (companyId.equals(companyIds[i])) {
                return true;
            }
        }
        return false;
    }

    public boolean containsCompanyPointId(Long pointId) {
        if (pointId == null) {
            return false;
        }

        if (companyPointIds == null || companyPointIds.length == 0) {
            return false;
        }
        for (int i = 0; i < companyPointIds.length; i++) {
            if (pointId.equals(companyPointIds[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Arrays are compared with Object.equals, that is by reference, so two instances holding equal
     * but distinct id arrays are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FilterArgs)) return false;
        FilterArgs args = (FilterArgs) o;
        return objectsEqual(discountCatId, args.discountCatId)
                && objectsEqual(filterText, args.filterText)
                && objectsEqual(companyPointIds, args.companyPointIds)
                && objectsEqual(companyIds, args.companyIds);
    }

    /**
     * Matching is a plain substring test; an empty words array passes any text.
     */
    public final boolean containsAllWords(String[] words, String text) {
        for (int i = 0; i < words.length; i++) {
            if (!text.contains(words[i])) return false;
        }
        return true;
    }

    /**
     * Wrapping with commas makes the id match only whole entries: for id 7 the key is ",7,", which
     * is found in ",3,7,12," but not in ",17,".
     */
    public CharSequence getCategoryIdWithComma() {
        if (!longsEqual(lastCategoryId, discountCatId)) {
            lastCategoryId = discountCatId;
            if (discountCatId != null) {
                categoryIdWithComma = "," + discountCatId + ",";
            } else {
                //оставляем пустую строку
                categoryIdWithComma = "";
            }
        }
        return categoryIdWithComma;
    }

    /**
     * Lower-cases the text and collapses runs of spaces before splitting: "Red  Wine" becomes "red
     * wine" and then ["red", "wine"].
     */
    public final String[] splitFilterWords(String text) {
        if (!text.equals(lastFilterText)) {
            text = text.toLowerCase();
            //remove double spaces
            while (text.contains("  ")) text = text.replace("  ", " ");
            lastFilterText = text;
            filterWords = text.split(" ");
        }
        return filterWords;
    }

    public boolean isAnimated() {
        return animated;
    }

    /**
     * Text is checked first: with non-empty filter text, every word must appear in the normalised
     * name or in the normalised address, or the marker is hidden. Then a set category must occur
     * in the marker's category list; within it, company point ids take precedence over company
     * ids. Without a category, a marker must pass the point id list and, if present, the company
     * id list too.
     */
    public boolean isVisibleMarker(DiscountMarkerInfo item) {
        if (item == null) {
            return false;
        }

        boolean isFilteredNames = false;
        if (!TextUtils.isEmpty(filterText)) {
            isFilteredNames = containsAllWords(splitFilterWords(filterText), item.normName)
                    || containsAllWords(splitFilterWords(filterText), item.normAddress);

            if (!isFilteredNames) return false;
        }

        if (!TextUtils.isEmpty(getCategoryIdWithComma())) {
            if (item.categoryIds.contains(getCategoryIdWithComma())) {
                // A non-null but empty id array hides every marker in the category, since
                // containsCompanyPointId returns false for an empty array.
                if (companyPointIds != null) {
                    return containsCompanyPointId(item.companyPointId);
                } else if (companyIds != null) {
                    return containsCompanyId(item.companyId);
                }
                return true;
            } else {
                return false;
            }
        } else if (companyPointIds != null) {
            if (!containsCompanyPointId(item.companyPointId)) {
                return false;
            }
            if (companyIds != null) {
                return containsCompanyId(item.companyId);
            }
        } else if (companyIds != null) {
            return containsCompanyId(item.companyId);
        }

        // Reached only when the text test already passed or no text was set.
        if (TextUtils.isEmpty(filterText)) {
            return true;
        } else {
            return isFilteredNames;
        }
    }

    public void setAnimated() {
        animated = true;
    }
}
