/*
 * Hosts three fragment pages in a ViewPager with a tab indicator. The pages are card top-up, the
 * user's coins and consumption cost, each paired by index with a title in mTitle. When a page is
 * selected, the page left behind is marked hidden and paused, and the new one is marked visible
 * and resumed. On each resume the title bar shows the user's spendable coin total.
 */
package com.hp.phone.answer.activity;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.ViewById;
import com.hp.phone.answer.BaseFragmentActivity;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.widget.TitleBar;
import com.hp.phone.wenba.R;
import com.viewpagerindicator.TabPageIndicator;

@EActivity(R.layout.question_pager)
@NoTitle
public class CardProductActivity extends BaseFragmentActivity{

	private static final String TAG = CreditTaskActivity.class.getSimpleName();

	@ViewById(R.id.pager)
	ViewPager mViewPager;
	@ViewById(R.id.indicator)
	TabPageIndicator mIndicator;

	/**
	 * Filled in Init at indices 0 to 2. The pager adapter returns these same instances, and the
	 * page listener toggles them.
	 */
	private Fragment[] mListFragment  = new Fragment[3];
	private String[] mTitle = null;
	private TitleBar mBar = null;

	@AfterViews
	void Init() {
		mTitle = new String[] { getString(R.string.card_chongzhi), getString(R.string.card_chongzhilist), getString(R.string.card_consumecost) };
		
		mListFragment[0] = new FragmentCardProduct_();
		mListFragment[1] = new FragmentMyCoin_();
		mListFragment[2] = new FragmentConsumeCost_();
		
		mBar =  new TitleBar(this,R.id.titlebar);
		mBar.setTitle("充值中心");
		
		CreditTaskAdapter adpter = new CreditTaskAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adpter);
		mIndicator.setViewPager(mViewPager);
		// oldPos remembers the last selected page, so only that page is hidden and paused when the
		// selection moves.
		mIndicator.setOnPageChangeListener(new OnPageChangeListener() {
			int oldPos = 0;
			int newPos = 0;

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				Log.i("onPageSelected：", "position"); 
				try {
					newPos = position;
					// Reselecting the same page skips the pause but still marks it visible and
					// resumes it.
					if (newPos != oldPos) {
						mListFragment[oldPos].setUserVisibleHint(false);
						mListFragment[oldPos].onPause();
					}

					mListFragment[newPos].setUserVisibleHint(true);
					mListFragment[newPos].onResume();
					oldPos = newPos;
				} catch (NullPointerException e) {
					Log.i("fault", "npe", e);
				}
				Log.i("TAG", "onPageSelected:" + newPos+"mListFragment.length:"+mListFragment.length);
			}

		});
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        mBar.enableCoin(true);
        mBar.enableRight(true);
        mBar.mTvCoin.setText("可用典币:");
        Drawable drawable = getResources().getDrawable(R.drawable.ico_coin);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());   
		mBar.mTvRight.setCompoundDrawables(drawable, null, null, null);
		// The shown total is the sum of the user's Coin and GiveCoin; for example, 30 and 20
		// display as 50.
		int coin = MyApplication.getInstance().user.Coin + MyApplication.getInstance().user.GiveCoin;
        mBar.mTvRight.setText(String.valueOf(coin));
    }

	class CreditTaskAdapter extends FragmentPagerAdapter {
		public CreditTaskAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return mListFragment[position];
		}
		@Override
		public int getCount() {
			return mTitle.length;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are shown in upper case; the modulo keeps any position mapped inside the
			// three titles.
			return mTitle[position % mTitle.length].toUpperCase();
		}
	}

}
