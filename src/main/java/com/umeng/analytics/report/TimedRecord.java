/*
 * Stamps each record with the current date and time when it is built, and reads or writes those
 * two strings under the JSON keys date and time.
 */
package com.umeng.analytics.report;

import com.umeng.common.Log;
import com.umeng.common.util.DateTimeUtil;

import org.json.JSONObject;

public class TimedRecord {
  protected final String dateKey = "date";
  protected final String timeKey = "time";
  public String date;
  public String time;

  public TimedRecord() {
    // If the formatted string holds no space, split yields one element and reading index 1 throws.
    String[] dateAndTime = DateTimeUtil.currentDateTime().split(" ");
    date = dateAndTime[0];
    time = dateAndTime[1];
  }

  public boolean isValid() {
    boolean ret = true;
    if (date == null || time == null) {
      Log.error("MobclickAgent", "Date or Time is not initialized");
      ret = false;
    }
    return ret;
  }

  public void writeJson(JSONObject dest) throws Exception {
    dest.put(dateKey, date);
    dest.put(timeKey, time);
  }

  /**
   * Unlike ErrorReport's override, a missing key here throws to the caller.
   */
  public void readJson(JSONObject record) throws Exception {
    date = record.getString(dateKey);
    time = record.getString(timeKey);
  }

}
