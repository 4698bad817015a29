/*
 * Enum of storage-life periods in days, with INFINITELY marked by -1, and with titles read from
 * string resources by loadTitles. forDays rounds any day count up to the nearest finite period.
 */
package ru.obvonex.tabletpos.engine.model2;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.obvonex.tabletpos.R;

/**
 * Срок хранения
 */
public enum StorageLife {
	INFINITELY(-1),
	MONTH(30),
	THREE_MONTH(90),
	SIX_MONTH(180),
	YEAR(365);


	private String title;
	private int days;


	StorageLife(int days) { this.days = days; }


	public static void loadTitles(Resources resources) {
		INFINITELY.setTitle(    resources.getString(R.string.storage_life_e_infinitely));
		MONTH.setTitle(         resources.getString(R.string.storage_life_e_month));
		THREE_MONTH.setTitle(   resources.getString(R.string.storage_life_e_three_month));
		SIX_MONTH.setTitle(     resources.getString(R.string.storage_life_e_six_month));
		YEAR.setTitle(          resources.getString(R.string.storage_life_e_year));
	}


	/**
	 * Copies the values into an ArrayList because the list from Arrays.asList is fixed-size and
	 * remove would throw. It then drops INFINITELY and returns the first period whose days are at
	 * least the input, which works only because the constants are declared in ascending order. For
	 * example, 45 skips MONTH (diff -15) and picks THREE_MONTH, 0 or less gives MONTH, and 400
	 * matches nothing and falls back to YEAR. It never returns INFINITELY.
	 */
	public static StorageLife forDays(int days) {
		List<StorageLife> result = new ArrayList<>(Arrays.asList(values()));
		result.remove(INFINITELY);
		StorageLife nearest_storage_life = YEAR;

		for (StorageLife storage_life : result) {
			int diff = storage_life.getDays() - days;
			if (diff >= 0) {
				nearest_storage_life = storage_life;
				break;
			}
		}

		return nearest_storage_life;
	}


	@Override
	public String toString(){
		return getTitle();
	}

	public String getTitle() { return title; }

	public int getDays() { return days; }


	private void setTitle(String value) {
		title = value;
	}

}
