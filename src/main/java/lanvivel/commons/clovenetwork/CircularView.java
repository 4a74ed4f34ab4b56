/*
 * A RelativeLayout that, on its first draw, places circular buttons at points around a ring. Each
 * button's background is a bitmap from objectsList cropped by AppUtils.cropToCircle.
 * setObjectsList must run before the first draw, since placement reads the list and count then.
 * The drawn flag makes placement happen only once.
 */
package lanvivel.commons.clovenetwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import unnamed.AppUtils;

public class CircularView extends RelativeLayout {
    Context context;
    boolean drawn;
    View.OnClickListener addButtonClickListener;
    int noOfImages;
    ArrayList<Bitmap> objectsList;

    public CircularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CircularView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawButtons();
    }

    // Places image buttons around a circle, once, on the first draw
    private void drawButtons() {
        // width holds half the view width, i.e. the center x, and the ring radius is 50 px less.
        // For example, a 600 px wide view gives center 300 and radius 250.
        int height = getHeight();
        int width = getWidth() / 2;
        int xConstrain = width - 50;
        // Slots are 2π/9 radians apart. The start value 180 is taken as radians by Math.cos and
        // Math.sin.
        double ang = (Math.PI * 2) / 9;
        int noofbutton = 8;
        if (!drawn) {
            drawn = true;
            double angle = 180;
            // Slot 0 is computed but never added, so slots 1 to 7 show bitmaps 0 to 6. With
            // noOfImages 3, slots 1 to 3 get bitmaps 0 to 2, and the method returns at i = 4.
            for (int i = 0; i < noofbutton; i++) {
                double x = (xConstrain * Math.cos(angle)) + width;
                double y = (xConstrain * Math.sin(angle)) + (height / 2);
                angle = angle + ang;
                if(i>noOfImages)
                    return;
                Button button = new Button(context);
                button.setTextColor(Color.WHITE);
                if (i != 0) {
                    button.setBackground(new BitmapDrawable(AppUtils.cropToCircle(objectsList.get(i-1))));
                }
                button.setClickable(true);
                RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
                if (buttonLayoutParams == null)
                    buttonLayoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPixels(context, 40), AppUtils.dpToPixels(context, 40));
                // Subtracting half the 40 dp size centers each button on its ring point.
                buttonLayoutParams.leftMargin = (int) (x) - AppUtils.dpToPixels(context, 40) / 2;
                buttonLayoutParams.topMargin = (int) (y) - AppUtils.dpToPixels(context, 40) / 2;

                if (i != 0)
                    this.addView(button, buttonLayoutParams);
            }
        }
    }

    /**
     * Sets only the count. setObjectsList overwrites it with the list size.
     */
    public void setNoOfImages(int noOfImages) {
        this.noOfImages = noOfImages;
    }

    public void setObjectsList(ArrayList<Bitmap> objectsList) {
        this.objectsList=objectsList;
        this.noOfImages=objectsList.size();
    }
    public void setAddButtonClickListner(OnClickListener listener)
    {
        this.addButtonClickListener=listener;
    }
}
