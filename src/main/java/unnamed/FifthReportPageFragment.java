/*
 * A tutorial page that keeps its parent's layout and step text and only overrides the page number,
 * so it reads step 5 of 7.
 */
package unnamed;

/**
 * Page 5 of the chronograph tutorial (see FirstReportPageFragment).
 */
public class FifthReportPageFragment extends FirstReportPageFragment {

    public static FifthReportPageFragment newInstance(String param1, String param2) {
        return withArguments(new FifthReportPageFragment(), param1, param2);
    }

    @Override
    int pageNumber() {
        return 5;
    }
}
