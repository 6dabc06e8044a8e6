/*
 * Collects this app's logcat output into a file under the app's external files directory, starting
 * as soon as an instance is built. The constructor resolves the directory and then starts a
 * background thread that launches the logcat child, kept in process. stop() destroys that child,
 * then runs a command whose standard output is read into a list of lines. Those lines are parsed
 * into ProcessInfo rows, and every process named logcat that runs as the same user as this app's
 * package is killed. Each child's output and error streams are drained by StreamConsumer threads.
 */
package com.melrenor.process;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * a logcat file reader
 * 
 * */

public class ReadLogcat {
	final String TAG = "fwindlog";

	ReadLogCallback callback;

	/**
	 * Set by the background thread in run() once exec succeeds, and null until then; stop() and
	 * killLogcatProc() destroy it if it is present.
	 */
	private Process process;

	/**
	 * Set by init() before run() starts, because getLogPath() reads it on the collector thread.
	 */
	private String LOG_PATH_SDCARD_DIR;

	Context mContext;
	
	public static final String LOG_FILE_NAME = "logcat.log";

	public ReadLogcat(Context context) {
		mContext = context;
		init();
	}
	
	/**
	 * 清除日志缓存
	 * */
	private void clearLogCache() {
		List<String> commandLine = new ArrayList<String>();
		commandLine.add("logcat");
		commandLine.add("");
		Process proc = null;
		try {
			proc = Runtime.getRuntime().exec(
					commandLine.toArray(new String[commandLine.size()]));

			// Both streams are drained on their own threads so the child cannot stall on a full
			// pipe while waitFor blocks.
			StreamConsumer errorGobbler = new StreamConsumer(
					proc.getErrorStream());

			StreamConsumer outputGobbler = new StreamConsumer(proc
					.getInputStream());

			errorGobbler.start();
			outputGobbler.start();

			if (proc.waitFor() != 0) {
				Log.e(TAG, " clearLogCache" + " proc.waitFor() != 0");
				recordLogServiceLog("clearLogCache clearLogCache proc.waitFor() != 0");
			}

		} catch (Exception ex) {
			Log.e(TAG, "clearLogCache" + " failed", ex);
			recordLogServiceLog("clearLogCache failed");
		} finally {
			try {
				proc.destroy();
			} catch (Exception e) {
				Log.e(TAG, "clearLogCache" + " failed", e);
				recordLogServiceLog("clearLogCache failed");
			}
		}
	}

	private void delay(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void fwindlog(String log) {
		Log.d(TAG, log);
	}
	/**
	 * Returns the command's standard output as one list entry per line; on failure it returns
	 * whatever lines were collected, possibly none.
	 */
	private List<String> getAllProcess() {
		ArrayList<String> bufferStdout = new ArrayList<String>();
		Process proc = null;
		try {

			proc = Runtime.getRuntime().exec("");
			StreamConsumer errorGobbler = new StreamConsumer(
					proc.getErrorStream());

			StreamConsumer outputGobbler = new StreamConsumer(
					proc.getInputStream(), bufferStdout);

			errorGobbler.start();
			outputGobbler.start();

			if (proc.waitFor() != 0) {
				Log.e(TAG, "getAllProcess" + " proc.waitFor() != 0");
				recordLogServiceLog("getAllProcess proc.waitFor() != 0");
			}
			// waitFor returning does not mean the reader thread has consumed the last buffered
			// lines; join ensures bufferStdout is complete and visible before it is returned.
			outputGobbler.join();
		} catch (Exception ex) {
			Log.e(TAG, "getAllProcess" + " failed", ex);
			recordLogServiceLog("getAllProcess failed");
		} finally {
			try {
				proc.destroy();
			} catch (Exception e) {
				Log.e(TAG, "getAllProcess" + " failed", e);
				recordLogServiceLog("getAllProcess failed");
			}
		}
		return bufferStdout;
	}

	/**
	 * Returns the user of the first process whose name equals the package name, or null when none
	 * matches.
	 */
	private String getAppUser(String pkgName, List<ProcessInfo> procinfoList) {
		String appUser = null;
		for (ProcessInfo processInfo : procinfoList) {
			if (processInfo.name.equals(pkgName)) {
				appUser = processInfo.user;
				break;
			}
		}
		return appUser;
	}

	/**
	 * Index 0 is skipped as a header row. Splitting on single spaces and dropping empty tokens
	 * collapses runs of spaces, so "u0_a12   345  1 a b c d e com.x" yields 9 tokens: user u0_a12,
	 * pid 345, ppid 1, name com.x. Lines with any other token count are dropped.
	 */
	private List<ProcessInfo> getProcessInfoList(List<String> procString) {
		List<ProcessInfo> r = new ArrayList<ProcessInfo>();
		for (int i = 1; i < procString.size(); i++) {
			String line = procString.get(i);

			String[] items = line.split(" ");
			List<String> nitems = new ArrayList<String>();
			for (String item : items) {
				if (!"".equals(item))
					nitems.add(item);
			}

			if (nitems.size() == 9) {
				ProcessInfo processInfo = new ProcessInfo();
				processInfo.user = nitems.get(0);
				processInfo.pid = nitems.get(1);
				processInfo.ppid = nitems.get(2);
				processInfo.name = nitems.get(8);
				r.add(processInfo);
			}
		}
		return r;
	}

	private void init() {
		LOG_PATH_SDCARD_DIR = mContext.getExternalFilesDir(null)
				.getAbsolutePath();
		run();
	}

	/**
	 * Matching lowercases the process name but compares the user exactly; when appUser is null,
	 * user.equals(null) is false, so nothing is killed.
	 */
	private void killLogcatProc(List<ProcessInfo> list) {
		if (null != process) {
			process.destroy();
		}
		String pkgName = mContext.getPackageName();
		String appUser = getAppUser(pkgName, list);
		recordLogServiceLog("app user is:" + appUser);
		recordLogServiceLog("============= START TYPING PROC LIST INFO ==============");
		for (ProcessInfo processInfo : list) {
			// Only the app user's processes and those named logcat are written to the diagnostic
			// log, so the snapshot stays focused on what the kill loop considers.
			if ((appUser != null && appUser.equals(processInfo.user)) || "logcat".equals(processInfo.name)) {
				recordLogServiceLog(processInfo.toString());
			}
		}
		recordLogServiceLog("============= END TYPING PROC LIST INFO ==============");
		for (ProcessInfo processInfo : list) {
			if (processInfo.name.toLowerCase().equals("logcat")
					&& processInfo.user.equals(appUser)) {
				int processId = Integer.parseInt(processInfo.pid);
				android.os.Process.killProcess(processId);
				recordLogServiceLog("kill another logcat process success,the process info is:"
						+ processInfo);
			}
		}
	}

	private void recordLogServiceLog(String log) {
		Log.d("recordLogServiceLog", log);
	}

	/**
	 * The cache step runs on the calling thread and finishes before the collector thread starts,
	 * so the constructor blocks until that logcat run exits.
	 */
	private void run() {
		clearLogCache();
		new Thread() {

			@Override
			public void run() {
				super.run();

				String logPath = getLogPath();
				// Deleting the old file makes each collection start from an empty log.
				new File(logPath).delete();

				fwindlog("logPath:" + logPath);

				List<String> commandLine = new ArrayList<String>();
				commandLine.add("logcat");
				commandLine.add("");
				commandLine.add(logPath);
				commandLine.add("");
				commandLine.add("time");

				try {
					// exec returns without waiting; the child keeps running in the background
					// until stop() destroys it or kills it by pid.
					process = Runtime.getRuntime().exec(
							commandLine.toArray(new String[commandLine
									.size()]));
					fwindlog("CollectorThread == > started");
				} catch (Exception ex) {
					Log.e(TAG, "CollectorThread == >" + ex.getMessage(), ex);
				}
			}

		}.start();

	}

	public String getLogPath() {
		return LOG_PATH_SDCARD_DIR + File.separator + LOG_FILE_NAME;
	}

	/**
	 * Destroys the owned child first, then finds and kills any remaining logcat process of the
	 * same user, such as one started by an earlier instance.
	 */
	public void stop() {
		if (null != process) {
			process.destroy();
		}
		List<String> procString = getAllProcess();
		List<ProcessInfo> procinfoList = getProcessInfoList(procString);
		killLogcatProc(procinfoList);
	}

	/**
	 * All fields hold raw text tokens from one output line; pid is parsed to an int only when a
	 * kill is made.
	 */
	class ProcessInfo {
		public String user;
		public String pid;
		public String ppid;
		public String name;

		@Override
		public String toString() {
			return "user=" + user + " pid=" + pid + " ppid=" + ppid
					+ " name=" + name;
		}
	}

	public interface ReadLogCallback {
		public void onReadLine(String line);
	}

	/**
	 * Reads the stream line by line until end of stream. Lines are kept only when a list was
	 * given, otherwise they are read and discarded just to keep the pipe empty.
	 */
	class StreamConsumer extends Thread {
		InputStream is;
		List<String> list;

		StreamConsumer(InputStream is) {
			this.is = is;
		}

		StreamConsumer(InputStream is, List<String> list) {
			this.is = is;
			this.list = list;
		}

		public void run() {
			try {
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null) {
					if (list != null)
						list.add(line);
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

}
