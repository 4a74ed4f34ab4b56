/*
 * Shows a searchable list of contacts in a RecyclerView and turns taps on a row or its icons into
 * onAdd or onRemove calls on a ContactSelectListener. The constructor seeds the shown list from
 * the full list, filter rebuilds it from the full list, and each bind reads the shown list at the
 * row's position. onBindViewHolder chooses which of the guardian, angel and buddy areas are
 * visible from the app type, two saved flags and fitness mode, and while doing so writes
 * guardianMode, which row taps read later. setSelectedLists supplies the fitness selection
 * together with the context used to size the buddy icon, then redraws every row.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.commonsplash.SplashActivity;

import java.util.ArrayList;
import java.util.Locale;
import android.support.v4.content.ContextCompat;

public class ContactSelectAdapter extends RecyclerView.Adapter<ContactSelectAdapter.ContactViewHolder> {

    private static final String TAG = "ut";
    /**
     * Rows currently shown; the position given to onBindViewHolder indexes this list, not
     * allItems.
     */
    ArrayList<ContactItem> displayedItems = new ArrayList<>();
    /**
     * Holds the caller's list itself, not a copy, and filter always rebuilds displayedItems from
     * it, so later changes the caller makes show up on the next filter call.
     */
    ArrayList<ContactItem> allItems;
    private Activity activity;
    private Context context;
    ContactSelectListener listener;
    /**
     * Written by onBindViewHolder from the saved flags and read only when a row is tapped, so the
     * value left by the most recently bound row applies to taps on any row.
     */
    private boolean guardianMode = true;
    /**
     * When true, every row shows only the buddy area, overriding the visibility chosen from the
     * app type during bind.
     */
    private boolean fitnessMode = false;
    private boolean selectionEnabled = true;
    private ArrayList<ContactItem> guardianSelected;
    private ArrayList<ContactItem> fitnessSelected;
    private ArrayList<ContactItem> angelSelected;
    private ArrayList<ContactItem> buddySelected;

    /**
     * The items are copied into displayedItems so that filter can clear the shown list without
     * emptying the caller's list.
     */
    public ContactSelectAdapter(final Activity activity, boolean fitnessMode,
                                ArrayList<ContactItem> items,
                                final ContactSelectListener listener) {
        this.activity = activity;
        this.allItems = items;
        displayedItems.addAll(items);
        this.listener = listener;
        this.fitnessMode = fitnessMode;
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public ImageView photoView;
        public TextView nameView;
        public TextView phoneView;
        public ImageView guardianIcon, angelIcon, buddyIcon;
        public LinearLayout statusLayout;
        View angelLayout;
        View buddyLayout;
        View guardianLayout;
        public TextView statusText;
        public Button actionButton;

        /**
         * v must be the root of the contact_item_select layout; itemView holds the same view that
         * is passed to the base class.
         */
        public ContactViewHolder(FrameLayout v) {
            super(v);
            photoView = (ImageView) v.findViewById(R.id.contact_photo_iv);
            nameView = (TextView) v.findViewById(R.id.contact_name_tv);
            phoneView = (TextView) v.findViewById(R.id.contact_phonenumber_tv);
            guardianIcon = (ImageView) v.findViewById(R.id.contact_guardian_selected_iv);
            angelIcon = (ImageView) v.findViewById(R.id.contact_angel_selected_iv);
            angelIcon = (ImageView) v.findViewById(R.id.contact_angel_selected_iv);
            buddyIcon = (ImageView) v.findViewById(R.id.contact_buddies_selected_iv);
            statusLayout = (LinearLayout) v.findViewById(R.id.llStatusLayout);
            angelLayout = (LinearLayout) v.findViewById(R.id.contact_angel_selected_layout);
            guardianLayout = (View) v.findViewById(R.id.contact_guardian_selected_layout);
            buddyLayout = (LinearLayout) v.findViewById(R.id.contact_buddies_selected_layout);
            statusText = (TextView) v.findViewById(R.id.contact_item_status_text_tv);
            actionButton = (Button) v.findViewById(R.id.contact_item_action_button);
            itemView = v;
        }
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false keeps the inflater from attaching the row, because RecyclerView adds it
        // itself; the cast requires the layout's root to be a FrameLayout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_item_select, parent, false);
        ContactViewHolder contactViewHolder = new ContactViewHolder((FrameLayout) view);
        return contactViewHolder;
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, final int position) {
        // position is captured by the click handlers below, so each handler acts on whatever
        // contact sits at that index of displayedItems when it fires.
        holder.nameView.setText(displayedItems.get(position).getName());

        //To hide keyboard when list displays
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        holder.phoneView.setText(displayedItems.get(position).getPhoneNumber());
        AppUtils.loadContactPhoto(activity, holder.photoView, displayedItems.get(position)
                .getPhoto());

        // Guardian icon adds the contact
        holder.guardianIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAdd(displayedItems.get
                        (position));
                hideKeyboard();
            }
        });


        // Angel icon removes the contact
        holder.angelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRemove(displayedItems.get
                        (position));
                hideKeyboard();
            }
        });

        // Buddy icon adds the contact
        holder.buddyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAdd(displayedItems.get
                        (position));
                hideKeyboard();
            }
        });


        // A row tap forwards to one icon so that the row and the icon do the same thing. For
        // example, outside fitness mode with guardianMode false, a tap clicks the angel icon,
        // which calls onRemove.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both areas are visible only in the non-CloveNet state where both saved flags are
                // set. In fitness mode the guardian area is INVISIBLE rather than VISIBLE, so this
                // check never stops a fitness tap.
                if (holder.angelLayout.getVisibility() == View.VISIBLE &&
                        holder.guardianLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (!fitnessMode) {
                    if (guardianMode) {
                        holder.guardianIcon.performClick();
                    } else {
                        holder.angelIcon.performClick();
                    }
                } else {
                    holder.buddyIcon.performClick();
                }
            }
        });
        // In the CloveNet app only guardianMode decides. False shows just the angel area; true
        // hides angel and buddy and leaves the guardian area as the layout or an earlier bind of
        // this recycled view left it.
        if (isCloveNetApp()) {
            if (!guardianMode) {

                holder.angelLayout.setVisibility(View.VISIBLE);
                holder.buddyLayout.setVisibility(View.GONE);
                holder.guardianLayout.setVisibility(View.GONE);
            } else {
                holder.angelLayout.setVisibility(View.GONE);
                holder.buddyLayout.setVisibility(View.GONE);

            }
        } else {
            // Outside CloveNet the two saved flags pick one of three states, and the first two
            // also set guardianMode for later taps.
            if (!Prefs.isGuardianAdded(activity)) {
                holder.guardianLayout.setVisibility(View.VISIBLE);
                holder.angelLayout.setVisibility(View.GONE);
                holder.buddyLayout.setVisibility(View.GONE);

                guardianMode = true;
            }
            //  guardian added
            else if (Prefs.isGuardianAdded(activity) && !Prefs.isCloversAdded
                    (activity)) {
                holder.angelLayout.setVisibility(View.VISIBLE);
                holder.guardianLayout.setVisibility(View.GONE);
                holder.buddyLayout.setVisibility(View.GONE);

                // In this state a row tap removes the contact directly and does not hide the
                // keyboard, because this listener replaces the one set above.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onRemove(displayedItems.get
                                (position));
                    }
                });
                guardianMode = false;
            }
            // guardian and angel added
            else if (Prefs.isGuardianAdded(activity) && Prefs.isCloversAdded
                    (activity)) {
                // With both areas shown, the row tap above returns early, so only the icons act.
                holder.angelLayout.setVisibility(View.VISIBLE);
                holder.guardianLayout.setVisibility(View.VISIBLE);
                holder.buddyLayout.setVisibility(View.GONE);

            }
        }
        // Fitness mode shows only the buddy selection
        if (fitnessMode) {
            // INVISIBLE hides the guardian area but keeps its space in the row.
            holder.guardianLayout.setVisibility(View.INVISIBLE);
            holder.angelLayout.setVisibility(View.GONE);
            holder.buddyLayout.setVisibility(View.VISIBLE);
        }

        // Initially mark non as selected
        if (guardianSelected != null) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            holder.guardianIcon.setImageResource(R.drawable.guardian_list_non_selected);
            // Linear scan by id for each bound row; the first match switches the icon to the
            // selected image and stops the loop.
            for (ContactItem contactItem : guardianSelected) {
                // Mark selected if its contained
                if (contactItem.getId() == displayedItems.get(position).getId()) {
                    holder.guardianIcon.setVisibility(View.VISIBLE);
                    holder.guardianIcon.setImageResource(R.drawable.guardian_icon);
                    break;
                }
            }
        }

        // Initially mark non as selected
        if (angelSelected != null) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            holder.angelIcon.setImageResource(R.drawable.clover_non_selected);
            // Same scan as for guardians, using the clover images.
            for (ContactItem contactItem : angelSelected) {
                // Mark selected if its contained
                if (contactItem.getId() == displayedItems.get(position).getId()) {
                    holder.angelIcon.setVisibility(View.VISIBLE);
                    holder.angelIcon.setImageResource(R.drawable.clover_selected2);
                    break;
                }
            }
        }

        // Initially mark non as selected
        if (fitnessSelected != null) {
            // The buddy icon is drawn at 20 dp when unselected and at 30 dp when selected. Both
            // sizes use the context stored by setSelectedLists, which also supplies
            // fitnessSelected.
            holder.buddyIcon.setVisibility(View.VISIBLE);
            holder.buddyIcon.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dpToPixels
                    (context, 20), AppUtils.dpToPixels(context, 20)));

            holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            holder.buddyIcon.setImageResource(R.drawable.non_selected_button);
            for (ContactItem contactItem : fitnessSelected) {
                // Mark selected if its contained
                if (contactItem.getId() == displayedItems.get(position).getId()) {
                    holder.buddyIcon.setVisibility(View.VISIBLE);
                    holder.buddyIcon.setImageResource(R.drawable.contact_selected_fitness);
                    holder.buddyIcon.setLayoutParams(new LinearLayout.LayoutParams(AppUtils
                            .dpToPixels(context, 30), AppUtils.dpToPixels(context, 30)));
                    break;
                }
            }
        }

    }

    /**
     * True only when the splash activity's app-type lookup reports CloveNet for this application.
     */
    private boolean isCloveNetApp() {
        return SplashActivity.getAppType(activity
                .getApplication()) == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET;
    }

    /**
     * Hides the soft keyboard using the focused view's window token; when no view has focus it
     * does nothing.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the shown rows, so after filter only matching contacts are counted.
        return displayedItems.size();
    }

    /**
     * Rebuilds the shown list and redraws every row. Null or empty text restores all contacts in
     * their original order.
     */
    public void filter(String text) {
        if (text == null || text.length() <= 0) {
            //Return the original list here
            displayedItems.clear();
            displayedItems.addAll(allItems);
            notifyDataSetChanged();
            return;
        }
        // Names are matched without regard to case because both the name and the query are
        // lowercased with the default locale. Each contact is added at most once, since the number
        // is checked only when the name misses.
        text = text.toLowerCase(Locale.getDefault());
        displayedItems.clear();
        for (int i = 0; i < allItems.size(); i++) {
            ContactItem item = allItems.get(i);

            // If text has contact name
            if (item.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                displayedItems.add(item);
            }
            // Search number
            else if (CountryCodeUtils.stripWhitespace(item.getPhoneNumber()).contains(text)) {
                // The stored number passes through CountryCodeUtils.stripWhitespace before the
                // contains test, but the query does not.
                displayedItems.add(item);
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Stores the fitness selection and the context that sizes the buddy icon, then rebinds every
     * row so the selection marks update.
     */
    public void setSelectedLists(ArrayList<ContactItem> fitnessSelected, ArrayList<ContactItem>
            buddySelected, Context context) {
        this.fitnessSelected = fitnessSelected;
        this.buddySelected = buddySelected;
        this.context = context;
        notifyDataSetChanged();
    }


}
