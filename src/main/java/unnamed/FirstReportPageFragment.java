package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The first of the seven pages of the chronograph tutorial that ReportPagerAdapter pages through;
 * the other six extend it and differ only in their page number. Each page shows its picture and
 * which step of the seven it is.
 */
public class FirstReportPageFragment extends Fragment {

    static final int PAGE_COUNT = 7;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static FirstReportPageFragment newInstance(String param1, String param2) {
        return withArguments(new FirstReportPageFragment(), param1, param2);
    }

    static <T extends Fragment> T withArguments(T fragment, String param1, String param2) {
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /** This page's place in the tutorial, from 1. */
    int pageNumber() {
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_report_page, container, false);
        ((TextView) view.findViewById(R.id.ui_report_page_text))
                .setText(getString(R.string.ui_report_page_step, pageNumber(), PAGE_COUNT));
        return view;
    }
}
