/*
 * Parses a time offset text ("start", "end", "NN%" or "[[h:]m:]s[.frac]") into a second count and
 * a percentage, then tells whether a playback position has reached that point. The pair of fields
 * encodes which form was parsed: seconds -1 marks "end", percentage -1 marks a clock time, and
 * seconds -2 marks a percentage or text that matched no form. Empty input leaves every field at
 * zero.
 */
package jp.melrovio.n24.vast.model;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

public class TimeOffset implements Serializable {
	private static final long serialVersionUID = -4035015721055328054L;
	private static final String TAG = TimeOffset.class.getSimpleName();
	
	String rawTimeText;
	private boolean isStart;
	private boolean isEnd;
	private int timeSecond;
	private int percentage;
	
	public TimeOffset(String timeOffset) {
		if(!TextUtils.isEmpty(timeOffset)) {
			rawTimeText = timeOffset;
			Log.d(TAG, "timeOffset:" + timeOffset);
			// The default -2 stops a percentage offset from reading as second 0, which isStart()
			// would treat as start.
			timeSecond = -2;
			if(timeOffset.equals("start")) {
				isStart = true;
				timeSecond = 0;
				percentage = 0;
			}
			else if(timeOffset.equals("end")) {
				isEnd = true;
				percentage = 100;
				timeSecond = -1;
			}
			else if(timeOffset.endsWith("%")) {
				// A prefix that isn't a number, such as "abc%", throws NumberFormatException. The
				// value is clamped to 0..100, so "150%" becomes 100, and isEnd() then reports
				// true.
				percentage = Integer.parseInt(timeOffset.substring(0, timeOffset.length() - 1));
				if (percentage < 0) {
					percentage = 0;
				}
				if (percentage > 100) {
					percentage = 100;
				}
			}
			else if(timeOffset.split(":").length > 0) {
				if (timeOffset.contains(".")) {
					// The fraction is dropped: "00:00:15.500" becomes "00:00:15".
					timeOffset = timeOffset.split("\\.")[0];
				}
				
				int hour = 0, minute = 0, second = 0;
				String[] timeSplit = timeOffset.split(":");
				// Three parts are h:m:s, so "01:02:03" gives 3723. Two parts are m:s. Four or more
				// fall into the m:s branch and use only the first two parts.
				if (timeSplit.length == 3) {
					hour = Integer.parseInt(timeSplit[0]);
					minute = Integer.parseInt(timeSplit[1]);
					second = Integer.parseInt(timeSplit[2]);
				} else if (timeSplit.length >= 2) {
					minute = Integer.parseInt(timeSplit[0]);
					second = Integer.parseInt(timeSplit[1]);
				} else if (timeSplit.length >= 1) {
					second = Integer.parseInt(timeSplit[0]);
				}
				
				this.timeSecond = hour * 60 * 60 + minute * 60 + second;
				// A percentage of -1 makes the "percentage > 0" tests in isOvered and getSecond
				// skip clock-time offsets.
				this.percentage = -1;
			}
			Log.i(TAG, "TIMEOFFSET " + timeOffset + " to second:" + this.timeSecond + " percent:" + this.percentage);
		}
	}
	
	public boolean isStart() {
		// This also counts a clock time of zero ("00:00:00") or "0%" as start, even though the
		// isStart field stays false for them.
		return isStart || timeSecond == 0 || percentage == 0;
	}
	
	public boolean isEnd() {
		return isEnd || timeSecond == -1 || percentage == 100;
	}
	
	/**
	 * 現在の時刻と動画の長さから閾値を超えているか判定する
	 * @param second 現在の時刻(秒)
	 * @param duration 動画の長さ(秒)
	 * @return 閾値を超えている場合にtrue
	 */
	public boolean isOvered(int second, int duration) {
		// Checks run in this order: "start" always passes, "end" never passes here, then the
		// percentage, then the clock time. For "25%" at second 15 of 60, 100*15/60 = 25 >= 25
		// gives true. A zero-second clock time ("00:00:00") gives false here, though isStart() is
		// true.
		return isStart ? true :
			isEnd ? false :
			percentage > 0 ? 100f * second / duration >= percentage :
			timeSecond > 0 ? second < timeSecond ? false : true :
			false;
	}
	
	/**
	 * 閾値の秒数を取得する
	 * @param duration 計算の元となる動画の長さ(秒)
	 * @return 閾値の秒数
	 */
	public int getSecond(int duration) {
		// "50%" with a duration of 90 gives 45. "end" has seconds -1 and percentage 100, so it
		// returns the full duration. "start" and empty input give 0.
		return timeSecond > 0 ? timeSecond : percentage > 0 ? (int)(duration * percentage / 100f) : 0;
	}

	@Override
	public String toString() {
		return rawTimeText + " {second:" + timeSecond + " percent:" + percentage + "}";
	}
}
