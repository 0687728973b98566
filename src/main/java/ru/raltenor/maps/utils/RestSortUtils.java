/*
 * Base for a list of REST sort options that a UI shows by position. Subclasses fill sorts in
 * initSortList, which the constructor calls. Each addSort stores a label resource and the enum
 * constant names in order. The position lookups and the label list all index the same insertion
 * order.
 */
package ru.raltenor.maps.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Формирует критерии сортировки для REST- сервиса.
 * Код наследника обычное что-то типа 
 * <pre class="prettyprint">
 *     addDefault(R.string.sort_by_date, DealSortHelper.REQUESTID_DESC);
 *     add(R.string.sort_by_sum, DealSortHelper.AMOUNT_DESC);
 *     add(R.string.sort_by_sources, DealSortHelper.TARGETTYPE_DESC, DealSortHelper.TARGETID_DESC);
 *     add(R.string.sort_by_destinations, DealSortHelper.TARGETTYPE_ASC, DealSortHelper.TARGETID_ASC);
 * </pre>
 */
public abstract class RestSortUtils {
	
	public static class Sort {
		public int labelResIs;
		public List<String> sortOrder;
		public boolean isDefaultSelect;
		public Sort(int labelResIs, List<String> sortOrder){
			this.labelResIs = labelResIs;
			this.sortOrder = sortOrder;
			this.isDefaultSelect = false;
		}

		public void setDefaultSelect(boolean defaultSelect) {
			this.isDefaultSelect = defaultSelect;
		}
	}
	
	/**
	 * Initialised before the constructor body runs, so it is ready when initSortList adds to it.
	 */
	public List<Sort> sorts = new ArrayList<Sort>();

	public RestSortUtils(){
		// Runs before the subclass's own field initialisers, so initSortList must not depend on
		// subclass fields.
		initSortList();
	}

	abstract public void initSortList();

	public final void addSort(int labelResIs, boolean isDefault, Enum... aSortBy) {
		List<String> sortBy = new ArrayList<String>();
		// Only name() of each constant is kept, as the sort key strings sent to the service.
		for (Enum c : aSortBy)
			sortBy.add(c.name());

		Sort sort = new Sort(labelResIs, sortBy);
		sort.setDefaultSelect(isDefault);
		sorts.add(sort);
	}

	public void add(int labelResIs,  Enum... aSortBy) {
		addSort(labelResIs, false, aSortBy);
	}

	public void addDefault(int labelResIs,  Enum... aSortBy) {
		addSort(labelResIs, true, aSortBy);
	}
	
	public List<String> getSortOrderByPosition(Integer position){
		// Null or too-large positions return null rather than throwing.
		if (position == null || sorts.size() <= position ) return null;
		else return sorts.get(position).sortOrder;
	}

	public Integer getSortLabelResIdByPosition(Integer position) {
		if (position == null || sorts.size() <= position ) return null;
		else return sorts.get(position).labelResIs;
	}
	
	/**
	 * Returns the index of the first option marked default, or 0 when none is.
	 */
	public int getSelectedElementPosition(){
		int count = 0;
		for(RestSortUtils.Sort s : sorts){
			if(s.isDefaultSelect) return count;
			else count++;
		}
		return 0;
	}

	public List<String> getSortNames(Context ctx){
		List<String> names = new ArrayList<String>();
		for(Sort sort : sorts){
			names.add(ctx.getString(sort.labelResIs));
		}
		
		return names;
	}
	
	public List<Sort> getSorts(){
		// Returns the live list, so changes made by the caller affect later lookups.
		return sorts;
	}
 
}
