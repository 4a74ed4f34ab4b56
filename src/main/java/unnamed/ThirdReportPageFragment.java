/*
 * Keeps all of FirstReportPageFragment's behaviour and changes only the page number, which is 3.
 */
package unnamed;

/**
 * Page 3 of the chronograph tutorial (see FirstReportPageFragment).
 */
public class ThirdReportPageFragment extends FirstReportPageFragment {

    /**
     * Passes a new instance and both params through withArguments.
     */
    public static ThirdReportPageFragment newInstance(String param1, String param2) {
        return withArguments(new ThirdReportPageFragment(), param1, param2);
    }

    @Override
    int pageNumber() {
        return 3;
    }
}
