/*
 * Composite pairing a read-only text field with a "..." button; pressing the button opens an
 * untrimmed calendar popup just below the field, preset to the field's date or to today. Picking a
 * day writes it back to the field as yyyy-MM-dd, and the popup closes on a default selection or
 * when it loses activation. Since the field cannot be typed into, getText and setText are how
 * callers read and preset the date.
 */
package com.veldanex.server.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 日期选择：只读文本框加按钮，按钮弹出日历，日期格式yyyy-MM-dd
 */
public class DatePickerCombo extends Composite {

	private static final String PATTERN = "yyyy-MM-dd";

	private Text text;
	private Button button;

	public DatePickerCombo(Composite parent, int style) {
		super(parent, SWT.NONE);
		// Two columns with no margins: the text grows to fill the width while the button keeps its
		// natural size.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		setLayout(layout);

		text = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		button = new Button(this, SWT.PUSH);
		button.setText("...");
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openCalendar();
			}
		});
	}

	// 弹出日历，选中日期写入文本框，双击或失去激活时关闭
	private void openCalendar() {
		final Shell popup = new Shell(getShell(), SWT.NO_TRIM);
		popup.setLayout(new FillLayout());
		final DateTime calendar = new DateTime(popup, SWT.CALENDAR | SWT.BORDER);
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(new SimpleDateFormat(PATTERN).parse(text.getText()));
		} catch (ParseException e) {
			// 文本为空或格式不对时显示今天
		}
		// Calendar and DateTime both number months from 0, so the values pass across unchanged.
		calendar.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		calendar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDateFromCalendar(calendar);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				setDateFromCalendar(calendar);
				popup.dispose();
			}
		});
		popup.addListener(SWT.Deactivate, new Listener() {
			public void handleEvent(Event event) {
				popup.dispose();
			}
		});
		popup.pack();
		// Bottom-left corner of the text field in display coordinates, so the popup opens directly
		// under it.
		Point location = text.toDisplay(0, text.getSize().y);
		popup.setLocation(location);
		popup.open();
	}

	private void setDateFromCalendar(DateTime calendar) {
		Calendar cal = Calendar.getInstance();
		// Clearing first zeroes the time fields, so only the picked year, month and day make up
		// the date.
		cal.clear();
		cal.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
		text.setText(new SimpleDateFormat(PATTERN).format(cal.getTime()));
	}

	public String getText() {
		return text.getText();
	}

	public void setText(String date) {
		text.setText(date == null ? "" : date);
	}
}
