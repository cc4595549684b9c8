/*
 * Binds one list row to a PayAdvertiser: the constructor looks up the row's icon, name, vendor and
 * price views once, and drawListItem fills them from the entry at a given position. Drawing a row
 * also records the entry's package name in AppCatalog's shown list, so that list builds up the
 * packages whose rows have been drawn.
 */
package com.dornelio.adapter.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelio.R;
import com.dornelio.activity.AppCatalog;
import com.dornelio.model.Icon;
import com.dornelio.model.PayAdvertiser;

import java.util.List;

public class MoreListeitemViewWrapper {
	List<PayAdvertiser> payAdvertisers;
	ImageView dorneLioListitemAppIcon;
	TextView dorneLioListitemAppName;
	TextView dorneLioListitemAppVendor;
	TextView dorneLioListitemAppPrice;

	public MoreListeitemViewWrapper(View baseView, List<PayAdvertiser> payAdvertisers) {
		this.payAdvertisers = payAdvertisers;
		dorneLioListitemAppIcon = (ImageView) baseView.findViewById(R.id.dorneLioListitemAppIcon);
		dorneLioListitemAppName = (TextView) baseView.findViewById(R.id.dorneLioListitemAppName);
		dorneLioListitemAppVendor = (TextView) baseView.findViewById(R.id.dorneLioListitemAppVendor);
		dorneLioListitemAppPrice = (TextView) baseView.findViewById(R.id.dorneLioListitemAppPrice);
	}

	public void drawListItem(int pos) {
		PayAdvertiser payAdvertiser = payAdvertisers.get(pos);
		List<String> shownPackanges = AppCatalog.getShownPackanges();
		Icon.drawIcon(payAdvertiser.getAppIcon(), dorneLioListitemAppIcon, R.drawable.app_icon);
		dorneLioListitemAppName.setText(payAdvertiser.getAppName());
		dorneLioListitemAppVendor.setText(payAdvertiser.getAppVendor());
		dorneLioListitemAppPrice.setText(payAdvertiser.getAppPrice());
		// Checking contains first keeps the shown list free of duplicates when the same row is
		// redrawn or scrolled back into view.
		if (!shownPackanges.contains(payAdvertiser.getPackageName())) {
			shownPackanges.add(payAdvertiser.getPackageName());
		}
	}
}
