/*
 * Supplies list rows for PayAdvertiser entries. A row is inflated once and keeps its
 * MoreListeitemViewWrapper in its tag, so the view lookups happen only on first inflation. The
 * wrapper's drawListItem then refills the row for each position. The adapter and its wrappers
 * share the caller's list, so that list's size and contents decide what is drawn.
 */
package com.dornelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dornelio.R;
import com.dornelio.activity.AppCatalog;
import com.dornelio.adapter.wrapper.MoreListeitemViewWrapper;
import com.dornelio.model.PayAdvertiser;

import java.util.List;

public class DorneLioAdapter extends ArrayAdapter<PayAdvertiser> {
	List<PayAdvertiser> payAdvertisers;

	public DorneLioAdapter(Context context, List<PayAdvertiser> objects) {
		super(context, R.layout.more_listitem, objects);
		this.payAdvertisers = objects;
	}

	public int getCount() {
		return payAdvertisers.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		MoreListeitemViewWrapper viewWrapper;

		// Row views come from the application context held by AppCatalog; attachToRoot is false
		// because the list attaches returned rows itself.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) AppCatalog.getInstance()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.more_listitem, parent, false);
			viewWrapper = new MoreListeitemViewWrapper(row, payAdvertisers);
			row.setTag(viewWrapper);
		} else {
			viewWrapper = (MoreListeitemViewWrapper) row.getTag();
		}

		viewWrapper.drawListItem(position);

		return row;
	}
}
