/*
 * Runs drag reordering of RecyclerView items. When an item is picked up the device vibrates for
 * 100 ms and the item is enlarged and raised. Each move reports source and target positions to the
 * listener, and on release the view is restored and onComplete is called. A swipe reports
 * onFailure with the item's position. The static swipeEnabled flag gates both swiping and the
 * pick-up and release effects for every instance.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SwipeVibrateCallback extends ItemTouchHelper.Callback
{

    /**
     * Static, so changing it affects all instances at once.
     */
    public static boolean  swipeEnabled = true;
    /**
     * Remembered at pick-up because the release call to onSelectedChanged gets a null view holder.
     */
    View       swipedItemView;
    private final ProgressListener listener;
    private       Context          context;

    public SwipeVibrateCallback(ProgressListener listener, Context context){
        this.listener = listener;
        this.context  = context;
    }


    @Override public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(3, 48);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if(swipeEnabled){
            // 2: item picked up for dragging
            if(actionState == 2){
                // Needs a non-null context. API 26 and later use a one-shot effect; older versions
                // use the millisecond overload.
                Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(100);
                }
                swipedItemView = viewHolder.itemView;
                ViewCompat.setScaleX(viewHolder.itemView, 1.2f);
                ViewCompat.setScaleY(viewHolder.itemView, 1.2f);
                ViewCompat.setElevation(viewHolder.itemView, 2f);
            }
            // 0: item released
            else if(actionState == 0){
                // Restores only the view remembered at pick-up, and completion fires only when
                // such a view exists.
                if(viewHolder == null && swipedItemView != null){
                    ViewCompat.setScaleX(swipedItemView, 1f);
                    ViewCompat.setScaleY(swipedItemView, 1f);
                    ViewCompat.setElevation(swipedItemView, 0f);
                    listener.onComplete();
                }
            }
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Passes the positions read before any reorder, e.g. dragging row 2 over row 4 gives
        // onProgress(2, 4). Returning true lets ItemTouchHelper go on to call onMoved.
        listener.onProgress(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        // Resets the target's scale and elevation to their defaults.
        ViewCompat.setScaleX(target.itemView, 1f);
        ViewCompat.setScaleY(target.itemView, 1f);
        ViewCompat.setElevation(target.itemView, 0f);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // The swipe direction argument is ignored; only the position is reported.
        listener.onFailure(viewHolder.getAdapterPosition());
    }
}
