package unnamed;

/**
 * The file names of the preferences set in SharedPrefs
 */
public enum PreferenceFile {

    /**
     * The string is the file name passed to getSharedPreferences. Changing it leaves earlier
     * values in the old file.
     */
    CLOVE_APP("cloveAppPref"),

    CLOVE_NET_APP("cloveNetAppPref"),

    CLOVE_COMMON_APP("cloveCommonAppPref");

    private String filename;

    PreferenceFile(final String fileName)
    {
        this.filename = fileName;
    }

    public String getFileName()
    {
        return this.filename;
    }
}
