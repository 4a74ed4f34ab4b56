/*
 * Shows inbox messages in a RecyclerView as cards and passes yes or no answers on pending
 * nominations and invitations to an InboxActionListener. The adapter holds the list it was given
 * rather than a copy, so setItems, removeItemWithUndo and the mark methods act on that list
 * directly. Removal and undo also hand the list to InboxManager, which keeps and saves that same
 * instance. Once the host has handled an answer, it calls markNomineeResponded or
 * markInviteeResponded, which turns the message generic so its buttons disappear on the next bind.
 */
package unnamed;

import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import lanvivel.commons.inbox.model.CloveInboxMessageTypes;
import lanvivel.commons.inbox.model.InboxMessageModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class InboxAdapter extends RecyclerView.Adapter {
    private final String TAG = InboxAdapter.class.getSimpleName();
    ArrayList<InboxMessageModel> items;
    InboxActionListener listener;

    /**
     * The cast holds because createMessageViewHolder is the only source of holders and always
     * builds a MessageViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindMessageView((MessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createMessageViewHolder(parent, viewType);
    }

    public InboxAdapter(ArrayList<InboxMessageModel> messages, InboxActionListener listener) {
        this.items = messages;
        this.listener = listener;

    }


    /**
     * Every viewType gets the same card layout; the view is inflated unattached (false) because
     * RecyclerView adds it itself.
     */
    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_card_layout, parent, false);
        MessageViewHolder holder = new MessageViewHolder((LinearLayout) layoutView);

        return holder;
    }

    public void bindMessageView(MessageViewHolder holder, int position) {
        final InboxMessageModel item = this.items.get(position);
        holder.messageText.setText(item.getMessage());
        // findViewById returns null when the layout has no title_tv, so the title is set only if
        // the view exists.
        if (holder.titleText != null) {
            holder.titleText.setText(item.getTitle());
        }

        String timestamp = formatTimestamp(item.getTimestamp());
        holder.timestampText.setText(timestamp);


        if (item.getType() == CloveInboxMessageTypes.YOU_WERE_NOMINATED_MESSAGE) {
            //show yes no buttons only when nominator request still pending
            holder.noButton.setVisibility(View.VISIBLE);
            holder.yesButton.setVisibility(View.VISIBLE);

            // The position is read at click time rather than captured at bind, since rows can
            // shift after removals or inserts; NO_POSITION means the row is gone or not yet laid
            // out, so the click is dropped.
            holder.yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    notifyNomineeResponse(true, items.get(pos), pos);
                }
            });
            holder.noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    notifyNomineeResponse(false, items.get(pos), pos);
                }
            });
        } else if (item.getType() == CloveInboxMessageTypes.YOU_WERE_INVITED_MESSAGE) {
            //show yes no buttons only when invite request still pending
            holder.noButton.setVisibility(View.VISIBLE);
            holder.yesButton.setVisibility(View.VISIBLE);

            holder.yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    notifyInviteeResponse(true, items.get(pos), pos);
                }
            });
            holder.noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    notifyInviteeResponse(false, items.get(pos), pos);
                }
            });
        } else {
            // Holders are recycled, so buttons made visible for a pending request must be hidden
            // again for every other message type.
            holder.noButton.setVisibility(View.GONE);
            holder.yesButton.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Does not notify the adapter itself; without a following notify call the rows on screen stay
     * as they were.
     */
    public void setItems(ArrayList<InboxMessageModel> messages) {
        this.items = messages;

    }

    /**
     * Removes the row at once and offers a Snackbar UNDO that puts the same item back at the same
     * index. For example, deleting index 2 of five items leaves four; UNDO inserts it back at 2,
     * animates the insert, scrolls there and saves again. Both the removal and the undo save the
     * current list through InboxManager.
     */
    public void removeItemWithUndo(final RecyclerView.ViewHolder viewHolder, final RecyclerView recyclerView) {
        // The index and item are captured first because the UNDO click runs later, after the row
        // and its holder are gone.
        final int position = viewHolder.getAdapterPosition();
        final InboxMessageModel item = this.items.get(position);

        Snackbar snackbar = Snackbar
                .make(recyclerView, "Message Removed", Snackbar.LENGTH_LONG)
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        items.add(position, item);
                        notifyItemInserted(position);
                        recyclerView.scrollToPosition(position);
                        InboxManager.getInstance().setInbox(recyclerView.getContext(), items);
                    }
                });

        snackbar.show();


        this.items.remove(position);
        this.notifyItemRemoved(position);

        InboxManager.getInstance().setInbox(recyclerView.getContext(), this.items);

    }

    private String formatTimestamp(long timestamp) {
        Date date = new Date(timestamp);
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Times are
        // shown at a fixed offset of GMT+05:30, e.g. timestamp 0 gives "1970-01-01 05:30".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT+0530"));
        return format.format(date);
    }

    private void notifyNomineeResponse(boolean response, InboxMessageModel item, int position) {
        if (listener != null) {
            listener.onNomineeResponse(response, item, position);
        }
    }

    /**
     * Turns a nomination into a generic message so bindMessageView stops showing buttons, and
     * records the answer in its text, e.g. "Hello" becomes "Hello You Accepted".
     * notifyDataSetChanged then rebinds every row.
     */
    public void markNomineeResponded(int position, boolean accepted) {
        items.get(position).setType(CloveInboxMessageTypes.GENERIC_MESSAGE);
        String message = items.get(position).getMessage();
        if (accepted) {
            message += " You Accepted";
        } else {
            message += " You Rejected";
        }
        items.get(position).setMessage(message);
        notifyDataSetChanged();
    }

    private void notifyInviteeResponse(boolean response, InboxMessageModel item, int position) {
        if (listener != null) {
            listener.onInviteeResponse(response, item, position);
        }
    }

    /**
     * Same as markNomineeResponded, for invitation messages.
     */
    public void markInviteeResponded(int position, boolean accepted) {
        items.get(position).setType(CloveInboxMessageTypes.GENERIC_MESSAGE);
        String message = items.get(position).getMessage();
        if (accepted) {
            message += " You Accepted";
        } else {
            message += " You Rejected";
        }
        items.get(position).setMessage(message);
        notifyDataSetChanged();
    }


    /**
     * Looks up the card's child views once when the holder is made, so each bind only sets values.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootView;
        public TextView titleText;
        public TextView messageText;
        public Button yesButton;
        public Button noButton;
        public TextView timestampText;

        public MessageViewHolder(LinearLayout view) {
            super(view);

            this.rootView = view;
            this.messageText = view.findViewById(R.id.message_text);
            this.yesButton = view.findViewById(R.id.button_yes);
            this.noButton = view.findViewById(R.id.button_no);
            this.timestampText = view.findViewById(R.id.timestamp_tv);
            this.titleText = view.findViewById(R.id.title_tv);

        }
    }


}
