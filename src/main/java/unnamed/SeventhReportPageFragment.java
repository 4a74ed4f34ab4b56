/*
 * Overrides only pageNumber, returning 7, and builds instances by passing a new object and both
 * strings to the inherited withArguments.
 */
package unnamed;

/**
 * Page 7 of the chronograph tutorial (see FirstReportPageFragment).
 */
public class SeventhReportPageFragment extends FirstReportPageFragment {

    public static SeventhReportPageFragment newInstance(String param1, String param2) {
        return withArguments(new SeventhReportPageFragment(), param1, param2);
    }

    @Override
    int pageNumber() {
        return 7;
    }
}
