/*
 * Draws one month as a grid: a weekday header row, then one row per week starting on Sunday.
 * showCalendar works out the first weekday and the day count, which set the row count used by
 * onMeasure and onDraw. addMarks turns dates into "year-month-day" keys without zero padding, so
 * onDraw can look each day up in mMarks.
 */
package jfwx.ewifi.view;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 签到日历：显示一个月（星期标题行 + 日期格），已签到的日期画上标记。
 */
public class SignCalendar extends View {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int MARK_COLOR = Color.rgb(0xFF, 0x8A, 0x00);

	private int mYear;
	private int mMonth; // 1-12
	/**
	 * Ranges from 0 for Sunday to 6 for Saturday.
	 */
	private int mFirstDayOfWeek; // 当月1号是星期几，0为星期日
	private int mDaysInMonth;
	// 已标记的日期（yyyy-M-d）及其样式
	private Map<String, Integer> mMarks = new HashMap<String, Integer>();

	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SignCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mMarkPaint.setColor(MARK_COLOR);
		Calendar c = Calendar.getInstance();
		showCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
	}

	/** 显示某年某月，month从1开始 */
	public void showCalendar(int year, int month) {
		mYear = year;
		mMonth = month;
		Calendar c = Calendar.getInstance();
		// clear drops the current time fields, so only the year, month and day set next count.
		c.clear();
		c.set(year, month - 1, 1);
		// DAY_OF_WEEK counts Sunday as 1; a month starting on Wednesday gives 4 - 1 = 3.
		mFirstDayOfWeek = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// The actual maximum follows leap years, so February gives 29 or 28.
		mDaysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		requestLayout();
		invalidate();
	}

	/**
	 * 标记日期。日期为yyyy-MM-dd，或只有日（当前显示的月份）；无法识别的忽略。
	 */
	public void addMarks(List<String> dates, int style) {
		for (String date : dates) {
			String key = toKey(date);
			if (key != null) {
				// A later style for the same date replaces the earlier one; showCalendar never
				// clears mMarks.
				mMarks.put(key, style);
			}
		}
		invalidate();
	}

	private String toKey(String date) {
		if (date == null) {
			return null;
		}
		// "yyyy-03-07" becomes "yyyy-3-7", and "7" becomes the shown year and month plus "-7", so
		// showCalendar must run before day-only marks are added. Any other shape or a non-number
		// gives null.
		String[] parts = date.trim().split("-");
		try {
			if (parts.length == 3) {
				return Integer.parseInt(parts[0].trim()) + "-" + Integer.parseInt(parts[1].trim())
						+ "-" + Integer.parseInt(parts[2].trim());
			} else if (parts.length == 1) {
				return mYear + "-" + mMonth + "-" + Integer.parseInt(parts[0].trim());
			}
		} catch (NumberFormatException e) {
		}
		return null;
	}

	private int getWeekRows() {
		// Rounds up to whole weeks: first weekday 6 and 31 days give (6 + 31 + 6) / 7 = 6 rows.
		return (mFirstDayOfWeek + mDaysInMonth + 6) / 7;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Cells are square and sized from the full spec width; height adds one row for the header.
		int cell = width / 7;
		// 标题行 + 日期行，每行一个格子高
		int height = cell * (getWeekRows() + 1) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int rows = getWeekRows() + 1;
		float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
		float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) rows;
		float left = getPaddingLeft();
		float top = getPaddingTop();
		mTextPaint.setTextSize(Math.min(cellWidth, cellHeight) * 0.4f);
		// ascent is negative, so this offset drops the baseline so that the text is centred on the
		// given y.
		float textOffset = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;

		// 星期标题
		mTextPaint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], left + cellWidth * (i + 0.5f), top + cellHeight * 0.5f
					+ textOffset, mTextPaint);
		}

		// 日期
		float radius = Math.min(cellWidth, cellHeight) * 0.4f;
		for (int day = 1; day <= mDaysInMonth; day++) {
			// Example: first weekday 3 and day 10 give index 12, which is column 5 of the second
			// date row; the +1.5 skips the header row.
			int index = mFirstDayOfWeek + day - 1;
			float cx = left + cellWidth * (index % 7 + 0.5f);
			float cy = top + cellHeight * (index / 7 + 1.5f);
			if (mMarks.containsKey(mYear + "-" + mMonth + "-" + day)) {
				canvas.drawCircle(cx, cy, radius, mMarkPaint);
				// Text colour is set for every day, so a marked day's white never carries over to
				// the next day.
				mTextPaint.setColor(Color.WHITE);
			} else {
				mTextPaint.setColor(Color.BLACK);
			}
			canvas.drawText(String.valueOf(day), cx, cy + textOffset, mTextPaint);
		}
	}
}
