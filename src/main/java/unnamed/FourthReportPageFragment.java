/*
 * A tutorial page that keeps its parent's layout and step text and only overrides the page number,
 * so it reads step 4 of 7.
 */
package unnamed;

/**
 * Page 4 of the chronograph tutorial (see FirstReportPageFragment).
 */
public class FourthReportPageFragment extends FirstReportPageFragment {

    public static FourthReportPageFragment newInstance(String param1, String param2) {
        return withArguments(new FourthReportPageFragment(), param1, param2);
    }

    @Override
    int pageNumber() {
        return 4;
    }
}
