package unnamed;

/**
 * Interface to link any enums with the target shared preference to save in
 */
public interface PreferenceKeyHolder {

    /** The shared pref in which details saved */
    public PreferenceFile getPrefFile();

    /** The corresponding key */
    public String getKey();
}
