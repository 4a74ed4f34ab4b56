/*
 * Binds a list of panic contacts into RecyclerView rows that show name, distance, a help-status
 * icon and a relationship icon. The signed-in user's id is read once from Prefs at construction.
 * That id is used both to label the user's own row and to stop taps on it from reaching the
 * listener. Taps on any other row hand the contact to the listener's onAlertReceived.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lanvivel.commons.inbox.model.CloveCMNomineeAcceptStatus;

import java.util.ArrayList;

/**
 * Adapter listing the contacts of a panic alert
 */
public class PanicHandlerAdapter extends RecyclerView.Adapter<PanicHandlerAdapter.ViewHolder> {

    private final String tag = PanicHandlerAdapter.class.getSimpleName();

    ArrayList<PanicContact> contacts;

    private final PanicActionsListener listener;

    private final String currentUserId;

    // View holder pattern
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView detailsView;
        public ImageView iconView,dashedLineView;
        public ImageView relationshipIconView;

        public View itemView;

        public ViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.panic_handler_list_name_tv);
            detailsView = (TextView) v.findViewById(R.id.panic_handler_list_details_tv);
            dashedLineView = (ImageView) v.findViewById(R.id.panic_handler_list_dashed_line_iv);
            iconView = (ImageView) v.findViewById(R.id.panic_handler_list_icon_iv);
            relationshipIconView = (ImageView) v.findViewById(R.id.relationship_icon);
            itemView=v;
        }
    }





    /**
     * Constructor
     *
     * @param contacts Adapter data
     */
    public PanicHandlerAdapter(ArrayList<PanicContact> contacts,PanicActionsListener listener) {
        this.contacts = contacts;
        this.listener=listener;
        // Needs the listener's context at construction time, so the listener must already be able
        // to supply one.
        currentUserId = Prefs.getUserId(listener.getContext());
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PanicHandlerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.panic_handler_listview_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final PanicContact contact = contacts.get(position);

        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        if(currentUserId.equals(contact.getUserId()))
            holder.nameView.setText("You");
        else
        holder.nameView.setText(contact.getDisplayName());
        // Distance is divided by 1000 and printed to one decimal, e.g. 1500 becomes "1.5 kms".
        holder.detailsView.setText(String.format("%.1f kms", contact.getDistance()/1000));

        // Contacts whose willing-to-help value matches the ACCEPT status get the arrow icon, and
        // every other value gets the yellow circle.
        if(contact.getWillingToHelp()==CloveCMNomineeAcceptStatus.ACCEPT.getValue())
        {holder.iconView.setImageResource(R.drawable.arrow_icon_for_list);}
        else
            {holder.iconView.setImageResource(R.drawable.yellow_circle);
        }
        // Relation codes NM and TM share one icon, and any other code gets the second one.
        if(contact.getRelationStatus().equals("NM")||contact.getRelationStatus().equals("TM"))
            holder.relationshipIconView.setImageResource(R.drawable.guardian_list_selected);
        else
            holder.relationshipIconView.setImageResource(R.drawable.clover_selected2);
        // Rows at index 6 and later hide the dashed line, while the first six rows show it. Both
        // branches set visibility because recycled holders keep their previous state.
        if(position>5)holder.dashedLineView.setVisibility(View.INVISIBLE);
        else holder.dashedLineView.setVisibility(View.VISIBLE);

        // item click listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the listener for the user's own row, and the id comparison here ignores
                // case.
                if(!contact.getUserId().equalsIgnoreCase(currentUserId))
                listener.onAlertReceived(contact);
            }
        });

    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }


    /**
     * Only swaps the list reference. Nothing here notifies the adapter, so the caller decides when
     * rows redraw.
     */
    public void setContacts(ArrayList<PanicContact> contacts) {
        this.contacts = contacts;
    }



}
