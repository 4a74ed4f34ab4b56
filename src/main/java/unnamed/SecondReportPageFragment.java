/*
 * Overrides only pageNumber, returning 2, and builds instances by passing a new object and both
 * strings to the inherited withArguments.
 */
package unnamed;

/**
 * Page 2 of the chronograph tutorial (see FirstReportPageFragment).
 */
public class SecondReportPageFragment extends FirstReportPageFragment {

    public static SecondReportPageFragment newInstance(String param1, String param2) {
        return withArguments(new SecondReportPageFragment(), param1, param2);
    }

    @Override
    int pageNumber() {
        return 2;
    }
}
