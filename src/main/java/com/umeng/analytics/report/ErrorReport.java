/*
 * Holds an error text together with the date and time it inherits from TimedRecord, and moves all
 * three to and from a JSON object under the keys date, time and context. The text is either passed
 * in as given or built by formatThrowable from a throwable's stack traces. isValid rejects a null
 * text before deferring to the parent's date and time check.
 */
package com.umeng.analytics.report;

import com.umeng.common.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONObject;

public class ErrorReport extends TimedRecord implements Reportable {
  /**
   * JSON key for content, set to "context" by each constructor.
   */
  private final String contextKey;
  public String content;

  public ErrorReport() {
    contextKey = "context";
  }

  public ErrorReport(String content) {
    contextKey = "context";
    this.content = content;
  }

  public ErrorReport(Throwable tr) {
    contextKey = "context";
    this.content = formatThrowable(tr);
  }
  
  // Collects the stack trace of the throwable and of every cause in its chain.
  private String formatThrowable(Throwable tr) {
    String errorInfo = null;

    // A null throwable leaves content null, so isValid will later return false.
    if (tr == null)
      return null;

    try {
      Writer info = new StringWriter();
      PrintWriter printWriter = new PrintWriter(info);
      tr.printStackTrace(printWriter);
      Throwable cause = tr.getCause();
      // printStackTrace already prints the cause chain, so each cause then appears again as its
      // own full trace; for A caused by B, the output is A's trace (with B as its cause) followed
      // by B's trace.
      while (cause != null) {
        cause.printStackTrace(printWriter);
        cause = cause.getCause();
      }
      errorInfo = info.toString();
      printWriter.close();
      info.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return errorInfo;
  }


  @Override
  public boolean isValid() {
    boolean ret;
    if (this.content == null) {
      Log.error("MobclickAgent", "mContent is not initialized");
      ret = false;
    } else {
      ret = super.isValid();
    }
    return ret;
  }

  @Override
  public void readJson(JSONObject journal) {
    // getString throws on a missing key and the catch swallows it, so fields read before the
    // failing key keep their new values while the rest keep their old ones; if only context is
    // missing, date and time are replaced but content is unchanged.
    if (journal != null) {
      try {
        date = journal.getString(dateKey);
        time = journal.getString(timeKey);
        content = journal.getString(contextKey);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void writeJson(JSONObject dest) throws Exception {
    dest.put(dateKey, date);
    dest.put(timeKey, time);
    dest.put(contextKey, content);
  }
}
