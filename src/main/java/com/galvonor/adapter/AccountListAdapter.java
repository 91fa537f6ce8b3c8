/*
 * An ArrayAdapter that shows account names in row_account_list rows and highlights the row at
 * selectedPosition with the pressed background. Tapping a row's details icon broadcasts an
 * "accounts" intent whose "data" extra is that row's name.
 */
package com.galvonor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvonor.smarthomemobile.R;

import java.util.ArrayList;

public class AccountListAdapter extends ArrayAdapter<String> {

	Context mContext;
	ArrayList<String> mAccList;
	/**
	 * Defaults to 0, so the first account is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = 0;

	public AccountListAdapter(Context context, ArrayList<String> objects) {
		super(context, R.layout.row_account_list, objects);
		mContext = context;
		mAccList = objects;
	}

	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
		// inform the view of this change
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_account_list, null);
			// configure view holder
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.txtAccount = (TextView) rowView
					.findViewById(R.id.txtAccount);
			viewHolder.imgDetails = (ImageView) rowView
					.findViewById(R.id.imgDetails);
			rowView.setTag(viewHolder);
		}
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.txtAccount.setText(mAccList.get(position));
		// Both branches set the state and background, because a recycled row keeps whatever it
		// showed last.
		if (position == selectedPosition) {
			rowView.setSelected(true);
			rowView.setBackgroundResource(R.drawable.account_background_pressed);
		} else {
			rowView.setSelected(false);
			rowView.setBackgroundResource(R.drawable.account_background);
		}
		// The listener is set again on each bind, so it reads the name now shown in a recycled
		// row.
		holder.imgDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				i.putExtra("data", holder.txtAccount.getText().toString());
				i.setAction("accounts");
				mContext.sendBroadcast(i);
			}
		});
		return rowView;
	}

	static class ViewHolder {
		public ImageView imgRoom, imgDetails;
		public TextView txtAccount;
	}
}
