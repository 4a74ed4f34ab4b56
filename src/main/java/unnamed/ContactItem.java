package unnamed;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.Serializable;

/**
 * One phone number of a contact in the phone book, as AppUtils.loadContacts reads it. Two rows
 * of the same contact with the same number are equal, so the list keeps one of them.
 */
public class ContactItem implements Serializable {

    private final String id;
    private final String name;
    private final String phoneNumber;
    private final long sno;

    public ContactItem(String id, String name, String phoneNumber, long sno) {
        this.id = id;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.sno = sno;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** The contact's photo row, as ContactsContract serves it. */
    public Uri getPhoto() {
        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
        return Uri.withAppendedPath(contact, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContactItem)) {
            return false;
        }
        ContactItem other = (ContactItem) o;
        return String.valueOf(id).equals(String.valueOf(other.id))
                && String.valueOf(phoneNumber).equals(String.valueOf(other.phoneNumber));
    }

    @Override
    public int hashCode() {
        return String.valueOf(id).hashCode() * 31 + String.valueOf(phoneNumber).hashCode();
    }
}
