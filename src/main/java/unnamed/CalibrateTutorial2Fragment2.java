package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * SS01 calibration, first page: the tutorial. Next asks the host to put the watch in zero setting mode.
 */
public class CalibrateTutorial2Fragment2 extends Fragment {

    private ItemCallback listener;

    public static CalibrateTutorial2Fragment2 newInstance(String param1, String param2) {
        CalibrateTutorial2Fragment2 fragment = new CalibrateTutorial2Fragment2();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ItemCallback))
            throw new RuntimeException("must implement ItemCallback");
        listener = (ItemCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mm01_calibrate_tutorial2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(CalibrateTutorial2Fragment2.class.getSimpleName(), 0);
            }
        });
    }
}
