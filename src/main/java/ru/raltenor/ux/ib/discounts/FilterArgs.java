/*
 * Holds the filter for discount map markers (category, search text, selected company points and
 * companies) and decides whether a marker passes it. isVisibleMarker applies the text test first,
 * then the category test, then the id tests. splitFilterWords and getCategoryIdWithComma keep
 * their derived values in private fields between calls. equals compares only the four public
 * filter fields.
 */
package ru.raltenor.ux.ib.discounts;

import android.text.TextUtils;

import ru.raltenor.ux.ib.discounts.helper.DiscountMarkerInfo;

public class FilterArgs {
    private boolean animated;
    public Long[] companyIds;
    public Long[] companyPointIds;
    public Long discountCatId;
    public String filterText;
    private String[] filterWords;
    private String lastFilterText;

    private Long lastDiscountCatId;
    private String categoryIdWithComma;

    public FilterArgs() {

    }

    /**
     * Copies the four public filter fields and shares their array references; the animated flag
     * and the cached words and category string are not copied and are rebuilt on first use.
     */
    public FilterArgs(FilterArgs oldArgs) {
        this.discountCatId = oldArgs.discountCatId;
        this.companyPointIds = oldArgs.companyPointIds;
        this.companyIds = oldArgs.companyIds;
        this.filterText = oldArgs.filterText;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof FilterArgs) {
            FilterArgs other = (FilterArgs) o;
            // Array fields go through Object.equals, which for arrays compares identity, so two
            // distinct arrays holding the same ids compare unequal.
            result = objectsEqual(discountCatId, other.discountCatId)
                    && objectsEqual(filterText, other.filterText)
                    && objectsEqual(companyPointIds, other.companyPointIds)
                    && objectsEqual(companyIds, other.companyIds);
        }
        return result;
    }

    private boolean objectsEqual(Object object1, Object object2) {
        if (object1 == null && object2 == null) {
            return true;
        }
        if (object1 == null || object2 == null) {
            return false;
        }
        return object1.equals(object2);
    }

    public boolean containsCompanyPointId(Long companyPointId) {
        boolean result = false;
        // A null id, or a null or empty selection, gives false, so an empty selection matches
        // nothing.
        if (companyPointId != null && companyPointIds != null && companyPointIds.length != 0) {
            for (int i = 0; i < companyPointIds.length; i++) {
                if (companyPointId.equals(companyPointIds[i])) {
                    return true;
                }
            }
        }
        return result;
    }

    public boolean containsCompanyId(Long markerId) {
        boolean result = false;
        if (markerId != null && companyIds != null && companyIds.length != 0) {
            for (int i = 0; i < companyIds.length; i++) {
                if (markerId.equals(companyIds[i])) {
                    return true;
                }
            }
        }
        return result;
    }

    public boolean isVisibleMarker(DiscountMarkerInfo markerInfo) {
        if (markerInfo == null) {
            return false;
        }
        boolean isVisible = false;

        // Фильтр по названию или адресу
        if (!TextUtils.isEmpty(filterText)) { // В строке поиска что-то написано
            // Every word must occur in the name, or every word must occur in the address; words
            // split across the two fields do not match. For example, "Cafe  Lenina" becomes cafe
            // and lenina, and both must be substrings of normName or both of normAddress.
            if (containsAllWords(splitFilterWords(filterText), markerInfo.normName)
                    || containsAllWords(splitFilterWords(filterText), markerInfo.normAddress)) {
                // Содержание заголовка или адреса входит в поиск
                isVisible = true;
            } else {
                return false;
            }
        }

        // Фильтр по категории, а также по точкам компаниям или просто компаниям
        if (!TextUtils.isEmpty(getCategoryIdWithComma())) { // Выбрана категория
            // The marker's category string must contain the delimited id, for example ",7," for
            // category 7, so that 7 does not match 17 or 70.
            if (!markerInfo.categoryIds.contains(getCategoryIdWithComma())) {
                // в текущей выбранной категории скидок нет
                isVisible = false;
            } else {
                // When a category is chosen, point ids take priority: if they are set, company ids
                // are not consulted.
                if (companyPointIds != null) {
                    return containsCompanyPointId(markerInfo.companyPointId);
                } else if (companyIds != null) {
                    return containsCompanyId(markerInfo.companyId);
                } else {
                    return true;
                }
            }
        } else { // категория не выбрана
            // When no category is chosen, a selected point must match, and if companies are also
            // selected, the company must match as well.
            if (companyPointIds != null) { // выбрана точка,
                if (containsCompanyPointId(markerInfo.companyPointId)) {
                    if (companyIds == null) { // но компания не выбрана
                        return true;
                    }
                    return containsCompanyId(markerInfo.companyId);
                }
                return false;
            } else if (companyIds != null) {
                return containsCompanyId(markerInfo.companyId);
            } else {
                if (TextUtils.isEmpty(filterText)) {
                    return true;
                }
            }
        }

        // Reached when the text filter passed and no category, point or company filter applies, or
        // when the category check failed.
        return isVisible;
    }

    private boolean containsAllWords(String[] filterWords, String name) {
        for (int i = 0; i < filterWords.length; i++) {
            if (!name.contains(filterWords[i])) {
                return false;
            }
        }

        return true;
    }

    private String[] splitFilterWords(String filterText) {
        // The text is lowercased, runs of spaces are collapsed to one, and the result is split on
        // single spaces; the words are cached in filterWords.
        if (!filterText.equals(lastFilterText)) {
            String normFilter = filterText.toLowerCase();
            while (normFilter.contains("  ")) {
                normFilter = normFilter.replace("  ", " ");
            }

            lastFilterText = normFilter;
            filterWords = normFilter.split(" ");
        }
        return filterWords;
    }

    /* Фильтр категорий скидок */
    public CharSequence getCategoryIdWithComma() {
        // longsEqual treats two nulls as different, so with no category the empty string is
        // rebuilt on each call, while a non-null id is cached until it changes.
        if (!longsEqual(lastDiscountCatId, discountCatId)) {
            lastDiscountCatId = discountCatId;
            if (discountCatId != null) {
                categoryIdWithComma = "," + discountCatId + ",";
            } else {
                categoryIdWithComma = "";
            }
        }
        return categoryIdWithComma;
    }

    private boolean longsEqual(Long id1, Long id2) {
        if (id1 != null && id2 != null) {
            return id1.equals(id2);
        }
        return false;
    }

    /**
     * animated is a one-way flag: setAnimated sets it, nothing here clears it, and the copy
     * constructor does not carry it over.
     */
    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated() {
        animated = true;
    }
}
