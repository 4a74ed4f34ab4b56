/*
 * Lists security contacts in a RecyclerView and places a phone call when a row is tapped. Each row
 * is inflated from call_security_listitem into a ContactViewHolder, which caches the photo, name
 * and phone views once, so binding only sets data. Binding loads the contact's logo
 * asynchronously, crops it to a circle, and sets the name and number. The click handler builds a
 * tel: URI from the same list entry and starts ACTION_CALL. The list passed to the constructor is
 * read directly for the count, each bind and each click, so the caller's list backs the adapter.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lanvivel.commons.model.server.CallSecurityResponse;

import java.util.List;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class CallSecurityAdapter extends RecyclerView.Adapter {

    Context context;
    List<CallSecurityResponse.DataBean> contacts;
    CallSecurityListener listener;

    public CallSecurityAdapter(Context context, List<CallSecurityResponse.DataBean> contacts, CallSecurityListener listener) {

        this.context = context;

        this.contacts = contacts;

        this.listener = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateHolder is the only place holders are created.
        bindHolder((ContactViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // This is the size of the caller's list, so adding or removing entries needs a matching
        // notify call on this adapter.
        return contacts.size();
    }

    public interface CallSecurityListener{
    }

    public ContactViewHolder inflateHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.call_security_listitem, null);
        return new ContactViewHolder(v);

    }

    public void bindHolder(final ContactViewHolder holder, final int position) {

        // The bitmap arrives later through the Glide target callback, which crops it to a circle
        // and sets it on this row's photo.
        ImageLoader.loadBitmap(this.context, this.contacts.get(position).getLogoUrl(), new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {

                holder.photo.setImageBitmap(AppUtils.cropToCircle(bitmap));
            }
        });

        holder.nameText.setText(contacts.get(position).getFullName());
        holder.phoneText.setText(contacts.get(position).getPhoneNumber());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A stored number 5550100 gives the URI tel:5550100. ACTION_CALL dials directly,
                // so the app needs the CALL_PHONE permission, or startActivity throws a
                // SecurityException.
                String placeCall = "tel:" + contacts.get(position).getPhoneNumber();
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(placeCall));
                context.startActivity(callIntent);
            }
        });
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder{

        ImageView photo;
        TextView nameText;
        TextView phoneText;

        /**
         * Looks up the three child views once per inflated row, so binds do not repeat
         * findViewById.
         */
        public ContactViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.security_profile_img);
            nameText = itemView.findViewById(R.id.security_name);
            phoneText = itemView.findViewById(R.id.security_phoneno);

        }
    }
}
