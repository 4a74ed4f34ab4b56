/*
 * Two static helpers: one converts density-independent pixels to pixels, and one builds a starter
 * list of four placeholder contact notices.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UiUtils2 {

    public static int dpToPx(Context context, float dp) {
        // A null context falls back to density 1, so the result is dp rounded.
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1;
        // Adding 0.5 before truncating rounds positive values to nearest: 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dp * density + 0.5f);
    }

    public static List<CallNotice> createDefaultContacts() {
        // A fresh list is built on each call, holding codes 1 to 4 in order, all titled Add
        // Contact.
        List<CallNotice> contacts = new ArrayList<CallNotice>();

        CallNotice contact1 = new CallNotice();
        contact1.setCode(1);
        contact1.setTitle("Add Contact");
        contacts.add(contact1);

        CallNotice contact2 = new CallNotice();
        contact2.setCode(2);
        contact2.setTitle("Add Contact");
        contacts.add(contact2);

        CallNotice contact3 = new CallNotice();
        contact3.setCode(3);
        contact3.setTitle("Add Contact");
        contacts.add(contact3);

        CallNotice contact4 = new CallNotice();
        contact4.setCode(4);
        contact4.setTitle("Add Contact");
        contacts.add(contact4);

        return contacts;
    }
}
