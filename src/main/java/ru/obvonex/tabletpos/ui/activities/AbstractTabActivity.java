/*
 * Shows subclass-supplied pages as tabs. Each TabPage pairs a title resource with a fragment, a
 * FragmentStatePagerAdapter serves the pages to the ViewPager, and the SlidingTabLayout is
 * attached to that pager.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.widget.slidingtab.SlidingTabLayout;

/**
 * Классическая табулированная Активити
 */
public abstract class AbstractTabActivity extends AbstractActivity {
	/*для разворачивания вкладок*/
	private ViewPager viewPager;
	private SlidingTabLayout slidingTabs;
	private FragmentStatePagerAdapter pagerAdapter;

	public static class TabPage {
		private int titleRes;
		private Fragment fragment;

		public TabPage(int titleRes, Fragment fragment) {
			this.titleRes = titleRes;
			this.fragment = fragment;
		}
	}

	private List<TabPage> tabs = new ArrayList<>();

	protected abstract void setupTabs(List<TabPage> tabs);

	/**
	 * setupTabs runs inside the constructor, before subclass field initializers and before the
	 * activity is attached to a context. It should therefore only add TabPage objects to the list
	 * it receives.
	 */
	public AbstractTabActivity() {
		setupTabs(tabs);
	}

	@Override
	protected void onBindControls() {

	}

	@Override
	protected void onPostInit() {

	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tab);

		pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// Returns the fragment instance stored in tabs for that position rather than
				// creating a new one.
				return tabs.get(position).fragment;
			}

			@Override
			public int getCount() {
				return tabs.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getResources().getText(tabs.get(position).titleRes);
			}
		};

		slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		viewPager = (ViewPager) findViewById(R.id.pager);

		viewPager.setAdapter(pagerAdapter);
		slidingTabs.setViewPager(viewPager);
	}

}
