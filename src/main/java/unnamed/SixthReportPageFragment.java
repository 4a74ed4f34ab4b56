/*
 * Overrides only pageNumber, returning 6, and builds instances by passing a new object and both
 * strings to the inherited withArguments.
 */
package unnamed;

/**
 * Page 6 of the chronograph tutorial (see FirstReportPageFragment).
 */
public class SixthReportPageFragment extends FirstReportPageFragment {

    public static SixthReportPageFragment newInstance(String param1, String param2) {
        return withArguments(new SixthReportPageFragment(), param1, param2);
    }

    @Override
    int pageNumber() {
        return 6;
    }
}
