/*
 * Shows a modal, titled picker around an LMWheelView. The constructor inflates the layout and
 * wires the OK and cancel buttons. setItems installs two parallel string lists and feeds the first
 * to the wheel through WheelAdapter. The getters read the wheel's selected position and return the
 * matching entry. Both buttons dismiss the dialog before calling their optional listener; only the
 * OK listener has a setter.
 */
package com.fenvirex.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirex.AppResources;
import com.fenvirex.LMWheelView.LMWheelView;
import com.fenvirex.LMWheelView.TosGallery;

import java.util.ArrayList;
import java.util.List;

public class WheelPickerDialog extends Dialog {
	private Context context;
	
	View.OnClickListener onOkListener;
	View.OnClickListener onEscListener;
	
	LMWheelView wheelView;
	
	List<String> firstItems = new ArrayList<String>();
	List<String> secondItems = new ArrayList<String>();
	
	public WheelPickerDialog(final Context context, String title) {
		super(context);
		
		this.context = context;
		
		View view = LayoutInflater.from(context).inflate(AppResources.Layout.lmdatepicker, null);
		setContentView(view);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		
		view.findViewById(AppResources.Id.okButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickView) {
				dismiss();
				if (onOkListener != null) {
					onOkListener.onClick(clickView);
				}
			}
		});
		
		view.findViewById(AppResources.Id.escButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickView) {
				dismiss();
				if (onEscListener != null) {
					onEscListener.onClick(clickView);
				}
			}
		});
		
		getWindow().getDecorView().setBackgroundColor(0);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.3f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		try {
			int dividerID = context.getResources().getIdentifier("android:id/titleDivider", null, null);
			View divider = findViewById(dividerID);
			divider.setBackgroundColor(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		TextView nameView = (TextView) findViewById(AppResources.Id.titleNameTextView);
		nameView.setText(title);
		
		wheelView = (LMWheelView) view.findViewById(AppResources.Id.wheel_riqi);
		wheelView.setSoundEffectsEnabled(true);
	}
	
	/**
	 * Returns an empty string until setItems has supplied a non-empty list. Otherwise the wheel
	 * position indexes straight into firstItems, so the wheel must be showing that same list.
	 */
	public String getSelectedItem() {
		int index = wheelView.getSelectedItemPosition();
		
		if (firstItems == null || firstItems.size() == 0) {
			return "";
		}
		else {
			return firstItems.get(index);
		}
	}
	
	/**
	 * Pairs the wheel position with secondItems, which is expected to run parallel to firstItems:
	 * position 2 returns secondItems.get(2).
	 */
	public String getSelectedSecondItem() {
		int index = wheelView.getSelectedItemPosition();
		
		if (firstItems == null || firstItems.size() == 0) {
			return "";
		}
		else {
			return secondItems.get(index);
		}
	}
	
	public void setOnOkClickListener(View.OnClickListener listener) {
		onOkListener = listener;
	}
	
	/**
	 * Replaces both lists and rebuilds the adapter. Only the first list is displayed; the second
	 * is stored for getSelectedSecondItem.
	 */
	public void setItems(List<String> items, List<String> secondItems) {
		this.firstItems = items;
		this.secondItems = secondItems;
		wheelView.setAdapter(new WheelAdapter(context, this.firstItems));
	}
	
	/**
	 * Renders each string as a centred, 20dp, black TextView that is 100 pixels tall. getItem and
	 * getItemId return placeholders, because the dialog reads positions rather than items.
	 */
	protected class WheelAdapter extends BaseAdapter {
		
		List<String> items;
		
		public WheelAdapter(Context context, List items) {
			this.items = items;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = null;
			
			// New rows are built and styled once; recycled views are reused as they are, with only
			// their text reset for the new position.
			if (null == convertView) {
				convertView = view = new TextView(context);
				convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 100));
				view.setGravity(Gravity.CENTER);
				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				view.setTextColor(Color.BLACK);
			}
			else {
				view = (TextView) convertView;
			}
			
			view.setText(items.get(position));
			
			return convertView;
		}
	}
}
