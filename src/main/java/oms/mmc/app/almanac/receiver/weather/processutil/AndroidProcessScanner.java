/*
 * Lists app processes by walking the numeric directories under /proc and building an
 * AndroidAppProcess for each pid. A process is kept only if it is flagged foreground, its uid lies
 * outside 1000–9999, its name has no colon and its package has a launch intent. Entries that are
 * not app processes, or whose /proc data cannot be read, are skipped. Read errors go to the debug
 * log, which prints only while debugEnabled is true.
 */
package oms.mmc.app.almanac.receiver.weather.processutil;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.receiver.weather.processutil.models.AndroidAppProcess;

/**
 * 主要用来扫描Android系统的linux的进程的工具
 *
 */
public class AndroidProcessScanner {

	private static boolean debugEnabled;


	/**
	 * 读取Android手机中有启动入口的前台应用进程
	 * @param context
	 * @return
	 */
	public static List<AndroidAppProcess> listAndroidAppProcesses(Context context) {

		List<AndroidAppProcess> processes = new ArrayList<AndroidAppProcess>();
		File[] files = new File("/proc").listFiles();
		PackageManager pm = context.getPackageManager();

		for (File file : files) {
			if (file.isDirectory() == false) {
				continue;
			}
			int pid;
			try {
				// Non-numeric entries such as self are not processes and are skipped.
				pid = Integer.parseInt(file.getName());
			} catch (NumberFormatException ignored) {
				continue;
			}
			try {
				AndroidAppProcess process = new AndroidAppProcess(pid);

				// Check foreground and uid
                if (process.foreground == false) {
                    continue;
                }

				if (process.uid >= 1000 && process.uid <= 9999) {
					continue;
				}

				// Check for colon (:)
				if (process.name.contains(":")) {
					continue;
				}

				// Only include apps that has a launcher intent
				if (pm.getLaunchIntentForPackage(process.getPackageName()) == null) {
					continue;
				}

				processes.add(process);

			} catch (AndroidAppProcess.NotAndroidAppProcessException e) {
			} catch (IOException e) {
				logDebugException(e, "Error reading from /proc/%d.", pid);
			}
		}
		return processes;
	}

	public static void logDebug(String format, Object... args) {
		if (debugEnabled) {
			// Formats only when arguments are given, so a message with a literal % and no
			// arguments is logged unchanged.
			Log.d("AndroidProcesses", args.length == 0 ? format : String.format(format, args));
		}
	}

	public static void logDebugException(Throwable throwable, String format, Object... args) {
		if (debugEnabled) {
			Log.d("AndroidProcesses", args.length == 0 ? format : String.format(format, args), throwable);
		}
	}
}
