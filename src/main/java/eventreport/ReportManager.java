/*
 * Rejects a null or empty batch with -1 and otherwise hands the events to the reporter, which
 * setReporter must have supplied first.
 */
package eventreport;

import com.lenovo.lps.reaper.sdk.db.Event;

import analytics3.LogHelper;

/**
 * @功能 上报管理者
 */
public class ReportManager {
	public EventReporter reporter;
	
	public ReportManager() {
	}
	
	public void setReporter(EventReporter er) {
		this.reporter = er;
	}

	public int report(Event[] events) {
		if (events == null||events.length==0) {
			return -1;
		}
		LogHelper.info("ReportManager", "start postEvents");
		return reporter.postEvents(events);
	}
}
