/*
 * Turns an EditText into a date field: when the field gains focus, a DatePickerDialog opens at the
 * last chosen date (today at first), and the date picked is written back as dd.MM.yyyy with
 * two-digit day and month.
 */
package de.dorravia.bordkasse;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SetDate implements View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener {

	private Calendar myCalendar;
	private EditText editText;
	private Context context;

	public SetDate(Context ctx, EditText eText) {
		editText = eText;
		// The constructor registers the instance as the focus listener, so callers only need to
		// create it and need not keep the reference.
		editText.setOnFocusChangeListener(this);
		myCalendar = Calendar.getInstance();
		context = ctx;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
						  int dayOfMonth) {

		String myFormat = "dd.MM.yyyy";
		SimpleDateFormat sdformat = new SimpleDateFormat(myFormat, Locale.getDefault());

		myCalendar.set(Calendar.YEAR, year);
		// monthOfYear is zero-based, like Calendar.MONTH, so it is stored unchanged.
		myCalendar.set(Calendar.MONTH, monthOfYear);
		myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		editText.setText(sdformat.format(myCalendar.getTime()));
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus opens the picker. The picker starts at myCalendar, which keeps the
		// previous pick.
		if (hasFocus) {
			new DatePickerDialog(context, this, myCalendar
					.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
					myCalendar.get(Calendar.DAY_OF_MONTH)).show();

		}
	}

}
