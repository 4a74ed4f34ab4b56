package unnamed;

import android.content.Context;

public class ChartPagerAdapter extends gt {
    Context context;
   boolean extended;
    public ChartPagerAdapter(final gp fragmentManager, boolean extendedFCalibrateScreens, Context context) {
        super(fragmentManager);
        this.extended=extendedFCalibrateScreens;
        this.context=context;

    }

    @Override
    public gl a(final int i) {
        return createPage(i);
    }

    @Override
    public int b() {
        return extended?6:4;
    }

    private gl createPage(int index) {
        if(extended) {
            switch (index) {
                case 0:
                    return CalibrateTutorial2Fragment2.newInstance(null, null);
                case 1:
                    return CalibrateHoursFragment3.newInstance(null, null);
                case 2:
                    return CalibrateMinutesFragment3.newInstance(null, null);
                case 3:
                    return CalibrateOffsetFragment2.newInstance(null, null);
                case 4:
                    return MinorCalibrationFragment3.newInstance(null, null);

                case 5:
                    return CalibrateSuccessFragment3.newInstance(null, null);

                default: {
                    return CalibrateSuccessFragment3.newInstance(null,null );
                }

            }
        }else{
            return CalibrateTutorial1Fragment2.newInstance(null,null );

        }
    }

}
