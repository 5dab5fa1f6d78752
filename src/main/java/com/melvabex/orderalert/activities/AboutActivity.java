/*
 * Gives the base about screen the fixed help-center address for this app.
 */
package com.melvabex.orderalert.activities;

import com.melvabex.orderalert.library.activities.AAboutActivity;

public class AboutActivity extends AAboutActivity {

	@Override
	protected String getHelpCenterUrl() {
		return "https://www.vendor.example/goto/mobile/android/helpdesk/lightspeed/order-alert";
	}
}
