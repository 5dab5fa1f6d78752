/*
 * Main screen: onCreate inflates the layout, fills the base class's toolbar, info bar and drawer
 * fields, builds the pager adapter and links it to the tabs and the navigation drawer fragment. It
 * then closes itself when no store is active and otherwise handles any intent extras. Stream
 * fragment callbacks feed the info bar with order counts and the titled creation text, and each
 * orders download triggers the base class's version check.
 */
package com.melvabex.orderalert.activities;

import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.melvabex.orderalert.R;
import com.melvabex.orderalert.adapters.MainPagerAdapter;
import com.melvabex.orderalert.fragments.NavigationDrawerFragment;
import com.melvabex.orderalert.library.activities.AMainActivity;
import com.melvabex.orderalert.library.fragments.AStreamFragment;
import com.melvabex.orderalert.library.model.Currency;
import com.melvabex.orderalert.library.utils.StoreManager;

public class MainActivity extends AMainActivity implements AStreamFragment.OnFragmentInteractionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mToolbar = findViewById(R.id.toolbar);
		mToolbar.setTitle(R.string.stream_title);
		setSupportActionBar(mToolbar);

		mInfoBarText = findViewById(R.id.infobar_text);
		mTotalCount = findViewById(R.id.infobar_total_count);
		mTotalPrice = findViewById(R.id.infobar_total_price);
		mInfoBarOrder = findViewById(R.id.infobar_image_order);
		mInfoBarProgress = findViewById(R.id.infobar_progress_order);
		mInfoBarProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_IN);

		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerLayout.setFocusableInTouchMode(true);

		mDrawerToggle = setupDrawerToggle(mToolbar);
		mDrawerLayout.addDrawerListener(mDrawerToggle);

		mAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
		setInitialDate();

		// Set up the ViewPager with the sections adapter.
		mViewPager = findViewById(R.id.main_pager);
		mViewPager.setAdapter(mAdapter);

		mTabLayout = findViewById(R.id.main_tab_layout);
		mTabLayout.setupWithViewPager(mViewPager);

		// Set up NavigationDrawerFragment.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		// Must come after the drawer layout, pager and adapter are assigned, since all three are
		// passed in.
		mNavigationDrawerFragment.setUp(mDrawerLayout, mViewPager, mAdapter);

		// finish only schedules closing; onCreate still continues, so the intent below can be
		// processed even then.
		if (!StoreManager.get().isStoreActive(this))
			finish();

		if (getIntent().getExtras() != null)
			processIntent(getIntent());
	}

	/**
	 * Fragment interactions need no handling on this screen.
	 */
	@Override // AStreamFragment
	public void onFragmentInteraction(Uri uri) {
	}

	@Override
	public void onOrdersCount(int count, float price, Currency currency, boolean animated) {
		// The currency shown comes from the current store's shop info, so this call expects a
		// current store to exist.
		setInfoBar(count, price, StoreManager.get().getCurrentStore(this).getShopInfo().currency, animated);
	}

	@Override
	public void onToolbarTitleSet(String title) {
		// The title is inserted as the format argument of the order_created text.
		mInfoBarText.setText(getString(R.string.order_created, title));
	}

	@Override
	public void onOrdersDownload() {
		showApiClientVersionErrorDialogIfNeeded();
	}
}
