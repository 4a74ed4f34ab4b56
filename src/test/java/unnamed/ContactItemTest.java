/*
 * Repeats the duplicate filter of a contact loading loop: a row is added only if the list holds no
 * equal ContactItem, so the result depends on ContactItem.equals. Four rows go in and three stay.
 * Asha's second row with the same number is dropped even though its last constructor argument
 * differs, while the same number under Ravi's id is kept.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

/** The phone book list keeps one row per contact and number, as AppUtils.loadContacts builds it. */
public class ContactItemTest {

    @Test
    public void aRepeatedRowOfTheSameContactAndNumberIsDropped() {
        ArrayList<ContactItem> contacts = new ArrayList<>();
        ContactItem[] rows = {
                new ContactItem("4", "Asha", "+91 98765 43210", 0),
                new ContactItem("4", "Asha", "+91 98765 43210", 1),
                new ContactItem("4", "Asha", "+91 91234 56789", 2),
                new ContactItem("5", "Ravi", "+91 98765 43210", 3)};
        for (ContactItem row : rows) {
            if (!contacts.contains(row)) {
                contacts.add(row);
            }
        }

        assertEquals(3, contacts.size());
        assertEquals("+91 91234 56789", contacts.get(1).getPhoneNumber());
        assertEquals("Ravi", contacts.get(2).getName());
    }
}
