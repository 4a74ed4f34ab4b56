/*
 * Process-wide uncaught-exception handler that writes the stack trace, OS version, app version and
 * time to trace.txt in a directory obtained from MUtils. init must run first: it stores the
 * application context and the previous default handler, and it installs this instance unless
 * disable is true. When MUtils gives no directory, the crash is passed to the previous handler if
 * there is one. Otherwise a crash on a thread named "main" kills the process, and a crash on any
 * other thread only requests garbage collection.
 */
package net.veltalio.baselib.util;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.format.DateFormat;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Calendar;

public class MCrash implements UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";

	private UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	/**
	 * volatile makes the double-checked lazy creation in getInstance publish a fully built
	 * instance.
	 */
	private volatile static MCrash sInstance;

	private MCrash() {
	}

	public static MCrash getInstance() {
		if (sInstance == null) {
			synchronized (MCrash.class) {
				if (sInstance == null) {
					sInstance = new MCrash();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 自定义错误处理,收集错误信息并写入文件.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {

		File file = MUtils.getExternalStorageDirectory();

		if (file == null) return false;

		if (file.isDirectory() || file.mkdirs()) {

			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			ex.printStackTrace(printWriter);

			String separator = "\n";
			StringBuilder sb = new StringBuilder();
			sb.append("OS version: " + Build.VERSION.RELEASE + separator);
			sb.append("App version: " + MUtils.getAppVersionName(mContext) + separator);
			sb.append("Time: "
					+ DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance()) + separator);
			sb.append(stringWriter.toString() + separator);
			sb.append(separator);

			File fin = new File(file, "trace.txt");
			MStream.writeString(fin, sb.toString());
		}

		return true;
	}
	
	public void init(Context context, boolean disable) {
		mContext = context.getApplicationContext();
		// Saved before this instance replaces it, so a crash with no storage directory can still
		// reach the previous handler.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (!disable) {
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else if (thread.getName().equals("main")){
			Process.killProcess(Process.myPid());
			System.exit(10);
		} else {
			System.gc();
		}
	}
}
