/*
 * Binds a growing list of buddy messages to a RecyclerView, one row per message showing sender,
 * text and date. The list passed in is kept and grown in place. addItems appends each page with an
 * insert notification. onRowClick turns a swiped row into a callback carrying its position and
 * message id, and removeItem later drops the message with that id.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvivel.commons.model.entities.BuddiesMessageData;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages between the user and the fitness buddies, a page at a time. A row swiped away is
 * handed to the callback with its message id, which deletes it on the server and then removes it
 * here.
 */
public class InviteMessagesAdapter extends RecyclerView.Adapter<InviteMessagesAdapter.MessageViewHolder> {

    private final FragmentActivity activity;
    private final ArrayList<BuddiesMessageData.ItemsBean> items;
    private final IntStringCallback callback;

    public InviteMessagesAdapter(FragmentActivity activity, ArrayList<BuddiesMessageData.ItemsBean> items,
                                 IntStringCallback callback) {
        this.activity = activity;
        // A null list becomes an empty one so counting and appending work. Otherwise the caller's
        // own list object is used, not a copy.
        this.items = items == null ? new ArrayList<BuddiesMessageData.ItemsBean>() : items;
        this.callback = callback;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(activity).inflate(R.layout.ui_invite_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        BuddiesMessageData.ItemsBean item = items.get(position);
        holder.fromText.setText(item.getFromUserName());
        holder.messageText.setText(item.getMessage());
        holder.dateText.setText(item.getCreatedDate());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Appends the next page of messages. */
    public void addItems(List<BuddiesMessageData.ItemsBean> more) {
        // The start is read before appending: with 20 rows and 10 more messages, positions 20 to
        // 29 are reported as inserted.
        int start = items.size();
        items.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    /**
     * Only the first message with a matching id is removed. TextUtils.equals also matches when
     * both ids are null, and an id that is not found leaves the list unchanged.
     */
    public void removeItem(String messageId) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(messageId, items.get(i).getFitnessMessageId())) {
                items.remove(i);
                return;
            }
        }
    }

    /** The row of a swipe: asks the callback to delete its message. */
    public void onRowClick(RecyclerView.ViewHolder viewHolder, RecyclerView recyclerView) {
        int position = viewHolder.getAdapterPosition();
        // The adapter position is NO_POSITION while a row is not bound or is being removed. The
        // size check keeps a stale position from indexing past the list.
        if (position == RecyclerView.NO_POSITION || position >= items.size()) {
            return;
        }
        // Both the position and the id are passed, so the callback can delete the message on the
        // server and then remove it here by id.
        callback.onResult(position, items.get(position).getFitnessMessageId());
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView fromText;
        final TextView messageText;
        final TextView dateText;

        /**
         * Each row's three text views are looked up once here rather than on every bind.
         */
        MessageViewHolder(View itemView) {
            super(itemView);
            fromText = (TextView) itemView.findViewById(R.id.ui_message_from);
            messageText = (TextView) itemView.findViewById(R.id.ui_message_text);
            dateText = (TextView) itemView.findViewById(R.id.ui_message_date);
        }
    }
}
