/*
 * Pop-up year/month/day picker tied to a target TextView. create inflates the layout and fills the
 * pickers: months 1–12, days 1–31, years 2017–2099. It preselects today's date and records each
 * picker's later selection in a string field. Confirming joins the three strings as
 * year-month-day, closes the pop-up, notifies the optional listener and writes the text into the
 * target.
 */
package com.star.taxbaby.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.star.taxbaby.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateTimeSelectorView {

	private Activity context;
	private PopupWindow popupWindow;
	private TextView target;
	private String yearStr, monthStr, dayStr;
	private TextView timeSure;
	private PickerView yearPicker, monthPicker, dayPicker;
	private List<String> years, months, days;
	private Listener listener;

	public interface Listener {
		void handle(String value);
	}

	public static DateTimeSelectorView create(Activity context, TextView target) {
		DateTimeSelectorView view = new DateTimeSelectorView();
		view.context = context;
		view.target = target;
		view.initialize();
		return view;
	}

	private void initialize() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.popupwindow_select_time, null);
		timeSure = view.findViewById(R.id.popup_time_sure);
		yearPicker = view.findViewById(R.id.popup_time_year);
		monthPicker = view.findViewById(R.id.popup_time_month);
		dayPicker = view.findViewById(R.id.popup_time_day);
		years = new ArrayList<String>();
		months = new ArrayList<String>();
		days = new ArrayList<String>();
		for (int i = 1; i < 13; i++) {
			months.add("" + i);
		}
		monthPicker.setData(months);
		// Days always run to 31 whatever the month; nothing here limits the day to the month's
		// length.
		for (int i = 1; i < 32; i++) {
			days.add("" + i);
		}
		dayPicker.setData(days);
		for (int i = 2017; i < 2100; i++) {
			years.add(String.valueOf(i));
		}
		yearPicker.setData(years);
		// The positions of this pattern fix the substrings below: 0–4 is the year, 5–7 the month
		// and 8–10 the day.
		String date = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss",
				Locale.CHINA).format(new Date(System.currentTimeMillis()));
		monthPicker.setOnSelectListener(value -> monthStr = value);
		// These fields are still null here because initialize runs once on a fresh object, so
		// today's values are always preselected.
		if (monthStr == null) {
			monthStr = date.substring(5, 7);
			// Picker entries carry no leading zero, so "03" is looked up as "3" (index 2), while
			// monthStr itself keeps "03" until the user picks a month.
			monthPicker.setSelected(months.indexOf(monthStr.startsWith("0") ? monthStr
					.substring(1) : monthStr));
		}
		dayPicker.setOnSelectListener(value -> dayStr = value);
		if (dayStr == null) {
			dayStr = date.substring(8, 10);
			dayPicker.setSelected(days.indexOf(dayStr.startsWith("0") ? dayStr
					.substring(1) : dayStr));
		}
		yearPicker.setOnSelectListener(value -> yearStr = value);
		if (yearStr == null) {
			yearStr = date.substring(0, 4);
			// indexOf returns -1 when the current year falls outside 2017–2099.
			yearPicker.setSelected(years.indexOf(yearStr));
		}
		this.popupWindow = new PopupWindow(view);
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		timeSure.setOnClickListener(v -> {
			// Values keep whatever form they hold, a zero-padded initial value or an unpadded
			// picked one, and a trailing space is always appended.
			String result = yearStr + "-" + monthStr + "-" + dayStr + " ";
			popupWindow.dismiss();
			if (listener != null)
				listener.handle(result);
			target.setText(result);
		});
		popupWindow
				.setTouchInterceptor((v, event) -> false);
	}

	public DateTimeSelectorView onSelect(Listener listener) {
		this.listener = listener;
		return this;
	}

	public void show() {
		popupWindow.showAsDropDown(target);
	}

	public void show(View view) {
		popupWindow.showAsDropDown(view);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
