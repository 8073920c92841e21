// Stand-in for the JPush (Jiguang push) SDK's JPushInterface: no push service here; the calls only keep
// their state (initialised, stopped/resumed, silence time, ...) so it can be read back.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static boolean initialized, stopped, debugMode, statisticsEnable;
	private static int latestNotificationNumber = 5;
	private static int[] silenceTime;

	public static void init(Context context) { initialized = true; }

	public static void setDebugMode(boolean enable) { debugMode = enable; }

	public static void setStatisticsEnable(boolean enable) { statisticsEnable = enable; }

	public static void setLatestNotificationNumber(Context context, int maxNum) { latestNotificationNumber = maxNum; }

	public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
		silenceTime = new int[]{startHour, startMinute, endHour, endMinute};
	}

	public static void stopPush(Context context) { stopped = true; }

	public static void resumePush(Context context) { stopped = false; }

	public static boolean isPushStopped(Context context) { return stopped; }

	public static boolean isInitialized() { return initialized; }
}
