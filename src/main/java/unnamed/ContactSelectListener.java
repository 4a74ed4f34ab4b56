/*
 * Receives the contact a user chose to add or remove.
 */
package unnamed;

public interface ContactSelectListener {
    void onAdd(ContactItem contact);
    void onRemove(ContactItem contact);
}
