/*
 * Shows the phone's contacts in a searchable list and passes the one the user taps to the host
 * activity. onAttach requires the host to be a ListCallback. onViewCreated loads the contacts at
 * once if READ_CONTACTS is already granted; otherwise it asks for the permission and
 * onRequestPermissionsResult loads them. Text typed in the search box filters the adapter once one
 * exists.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * The phone's contacts, searchable, to invite as fitness buddies. The contact picked is handed to
 * the host (a ListCallback), which shares the buddy invite with that number. The contacts are read
 * once the user allows it.
 */
public class ContactsListFragment extends Fragment implements ContactSelectListener {

    /**
     * onRequestPermissionsResult matches this code, so results of other permission requests pass
     * through untouched.
     */
    private static final int CONTACTS_PERMISSION_REQUEST = 31;

    private ListCallback callback;
    private ContactSelectAdapter adapter;
    private RecyclerView contactList;
    private View emptyText;

    public static ContactsListFragment newInstance() {
        return new ContactsListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that is not a ListCallback throws here at attach time, and onAdd depends on the
        // callback being set.
        if (!(context instanceof ListCallback)) {
            throw new RuntimeException(context + " must implement ListCallback");
        }
        callback = (ListCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_fragment_contacts_list, container, false);
        contactList = (RecyclerView) view.findViewById(R.id.ui_contacts_list);
        contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyText = view.findViewById(R.id.ui_contacts_empty);
        ((EditText) view.findViewById(R.id.ui_contacts_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter stays null until the contacts have been loaded, so text typed before
                // then, or after a denial, filters nothing.
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            showContacts();
        } else {
            // The fragment's own requestPermissions is used so that the answer arrives in this
            // fragment's onRequestPermissionsResult, not only in the activity.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted. That case, like a denial,
        // falls to the branch below and shows the empty text.
        if (requestCode == CONTACTS_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showContacts();
        } else if (requestCode == CONTACTS_PERMISSION_REQUEST) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void showContacts() {
        ArrayList<ContactItem> contacts = AppUtils.loadContacts(getActivity());
        // The empty text covers both a denied permission and a phone book with no numbers.
        emptyText.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        adapter = new ContactSelectAdapter(getActivity(), true, contacts, this);
        contactList.setAdapter(adapter);
    }

    /** The contact picked: the host shares the invite with it. */
    @Override
    public void onAdd(ContactItem contact) {
        // onListLoaded takes a list, so the single tapped contact is wrapped in a one-element
        // list.
        ArrayList<ContactItem> picked = new ArrayList<>();
        picked.add(contact);
        callback.onListLoaded(picked);
    }

    @Override
    public void onRemove(ContactItem contact) {
    }
}
