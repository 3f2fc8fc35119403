/*
 * Collects the package name and version of each installed app and reports them to the tracker in
 * batches. Each package counts as a system app only when it has the system flag and has not been
 * updated. System apps are gathered only when the task is built with includeSystemApps, while user
 * apps are always gathered. Each entry maps the package name to "versionName_versionCode". Full
 * batches of 20 and the last partial batch are sent as "__APPINFO__" events, with action "sys" or
 * "user".
 */
package com.lenovo.lps.reaper.sdk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import analytics2.EventParams;

import java.util.ArrayList;
import java.util.List;

import analytics3.LogHelper;

class AppInfoTask implements Runnable {
	final Tracker tracker;
	/**
	 * When false, system apps are skipped entirely, and only user apps are reported.
	 */
	private boolean includeSystemApps;

	AppInfoTask(Tracker tracker, boolean includeSystemApps) {
		this.tracker = tracker;
		this.includeSystemApps = includeSystemApps;
	}

	@Override
	public void run() {
		PackageManager pm = tracker.context.getPackageManager();
		List<PackageInfo> packageInfos = pm
				.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		EventParams usr = new EventParams();
		EventParams sys = new EventParams();
		ArrayList<EventParams> sysList = new ArrayList<EventParams>();
		ArrayList<EventParams> usrList = new ArrayList<EventParams>();
		for (PackageInfo packageInfo : packageInfos) {
			try {
				boolean isSystemApp;
				int flags = packageInfo.applicationInfo.flags;
				// 只有未被更新过的系统应用才算作系统应用
				if (((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) || ((flags & ApplicationInfo.FLAG_SYSTEM) == 0))
					isSystemApp = false;
				else
					isSystemApp = true;
				if (isSystemApp && includeSystemApps) {
					sys.putExtra(packageInfo.packageName, packageInfo.versionName + "_" + packageInfo.versionCode);
					// Batches hold 20 entries: the full map is copied into the list and cleared
					// for reuse, so 45 user apps give batches of 20, 20 and the 5 left over at the
					// end.
					if (sys.getExtraParams().size() == 20) {
						sysList.add(sys.copy());
						sys.clear();
					}
					continue;
				}
				if (isSystemApp) {
					continue;
				}
				usr.putExtra(packageInfo.packageName, packageInfo.versionName + "_" + packageInfo.versionCode);
				if (usr.getExtraParams().size() == 20) {
					usrList.add(usr.copy());
					usr.clear();
				}
			} catch (Exception e) {
				Log.e("AnalyticsTracker", "TrackApp is Error. " + e.getMessage());
			}
		}
		// The last partial batches are added even when empty; empty ones are filtered out before
		// sending.
		sysList.add(sys);
		usrList.add(usr);
		for (EventParams param : sysList) {
			LogHelper.debug("AnalyticsTracker", "system paramMap size: " + param.getExtraParams().size());
			if (!param.getExtraParams().isEmpty()) {
				// System batches carry value 0 and user batches carry value 1, and both are queued
				// rather than saved on the calling thread.
				tracker.track("__APPINFO__", "sys", null, 0D, null, param, false);
			}
		}

		for (EventParams param : usrList) {
			LogHelper.debug("AnalyticsTracker", "user paramMap size: " + param.getExtraParams().size());
			if (!param.getExtraParams().isEmpty()) {
				tracker.track("__APPINFO__", "user", null, 1D, null, param, false);
			}
		}
	}

}
