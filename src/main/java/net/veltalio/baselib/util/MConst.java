/*
 * Shared constants: scan timing, download status names and codes, a network timeout, a
 * version-number pattern, watch model names, and nested groups of sleep, device and step type
 * strings.
 */
package net.veltalio.baselib.util;

public class MConst {
	
	/**
	 * Throws even when called through reflection, because the class only holds constants.
	 */
	private MConst() {throw new AssertionError("Don't create " + MConst.class.getSimpleName()); }
	
	
	public static final long SCAN_PERIOD = 10000;
	public static final long SCAN_INTERVAL = 2;
	
	
	public static final String DOWNLOAD_PAUSE = "paused";
	public static final String DOWNLOAD_ACTIVE = "active";
	public static final String DOWNLOAD_FINISH = "complete";
	public static final String DOWNLOAD_ERROR = "error";
	
	public static final int DOWNLOAD_STATUS_PAUSED = 1;
	public static final int DOWNLOAD_STATUS_DOWNLOADING = 2;
	public static final int DOWNLOAD_STATUS_DOWNLOADED = 3;
	public static final int DOWNLOAD_STATUS_ERROR = 4;
	
	public static final int VOLLEY_TIMEOUT_MS = 15000;
	
	/**
	 * Matches dot-separated digit groups such as "1.2.10"; at least one dot is required, so "3"
	 * alone fails.
	 */
	public static final String VERSION_REGULAR = "(\\d+\\.)+\\d+";
	
	public static final String WATCH_MODEL_WA2 = "WA2";
	public static final String WATCH_MODEL_WA1 = "WA1";
	public static final String WATCH_MODEL_WA4 = "WA4";
	
	
	// sleep
	public static class SLEEP_STATE {
		public static final String AWAKE = "awake";
		public static final String SHALLOW = "shallow";
		public static final String DEEP = "deep";
	}

	// device
	public static class DEVICE_TYPE {
		public static final String WATCH = "watch";
	}
	
	// sport
	public static class STEPER_TYPE {
		public static final String WALK = "walk";
		public static final String RUN = "run";
	}
	
}
