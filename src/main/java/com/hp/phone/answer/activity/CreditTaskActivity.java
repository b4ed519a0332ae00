/*
 * Shows two fragment pages in a swipeable pager with a tab strip above it. Init runs once the
 * layout's views are bound. It fills the title and fragment arrays at matching indexes and sets
 * the title bar. It then gives the pager an adapter that serves those fragments and titles by
 * position, and links the tab indicator to the pager.
 */
package com.hp.phone.answer.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.hp.phone.answer.BaseFragmentActivity;
import com.hp.phone.answer.widget.TitleBar;
import com.hp.phone.wenba.R;
import com.viewpagerindicator.TabPageIndicator;

@EActivity(R.layout.question_pager)
public class CreditTaskActivity extends BaseFragmentActivity {

	private static final String TAG = CreditTaskActivity.class.getSimpleName();
	@ViewById(R.id.indicator)
	TabPageIndicator mIndicator;
	@ViewById(R.id.pager)
	ViewPager mViewPager;
	/**
	 * Filled once in Init; the adapter hands back these same two instances, and index i here
	 * belongs to title i in mTitle.
	 */
	private Fragment[] mListFragment = new Fragment[2];
	private String[] mTitle = null;

	@AfterViews
	void Init() {
		mTitle = new String[] { getString(R.string.task_everyday),
				getString(R.string.task_advanced)
		};
		mListFragment[0] = new FragmentEverydayTask();
		mListFragment[1] = new FragmentAdvancedTask();

		new TitleBar(this, R.id.titlebar).setTitle("积分任务");
		
		CreditTaskAdapter adpter = new CreditTaskAdapter(
				getSupportFragmentManager());
		mViewPager.setAdapter(adpter);
		// The indicator is linked only after the pager has its adapter, because it builds its tabs
		// from that adapter's page count and titles.
		mIndicator.setViewPager(mViewPager);
	}

	class CreditTaskAdapter extends FragmentStatePagerAdapter {
		public CreditTaskAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int position) {
			// Position stays in 0..1 because getCount returns mTitle.length, which is 2, the same
			// length as mListFragment.
			return mListFragment[position];
		}

		@Override
		public int getCount() {
			return mTitle.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// With two titles the modulo leaves positions 0 and 1 unchanged; upper-casing changes
			// only letters that have case.
			return mTitle[position % mTitle.length].toUpperCase();
		}
	}

}
