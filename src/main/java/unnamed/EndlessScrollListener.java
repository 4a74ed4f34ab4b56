/*
 * Scroll listener for a RecyclerView with a LinearLayoutManager. It calls the subclass's
 * onLoadMore whenever a scroll callback finds that the list cannot scroll any further down.
 */
package unnamed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A listener which can be called at end of recycler list
 */

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final String TAG="aii";

    LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager){
        this.layoutManager=layoutManager;

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView,dx,dy);



        int visibleItemCount=layoutManager.getChildCount();
        int totalItemCount=layoutManager.getItemCount();
        int pastVisibleItems=layoutManager.findFirstVisibleItemPosition();


        // canScrollVertically(1) is false at the bottom edge. Each scroll callback there fires
        // onLoadMore again, so a subclass may be called more than once.
        if (!recyclerView.canScrollVertically(1)) {
            onLoadMore();

        }


    }

    protected abstract void onLoadMore();


}
