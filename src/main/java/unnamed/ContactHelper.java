/*
 * Static helpers for the contact list: converting dp to pixels, turning a band-settings favourite
 * contact into a DeviceRecord, and building four placeholder DeviceRecords labelled Add Contact.
 */
package unnamed;

import android.content.Context;

import lanvivel.commons.model.server.BandSettingsModel;

import java.util.ArrayList;
import java.util.List;

public class ContactHelper {


    /**
     * Scale falls back to 1 when context is null, so the result is then just dp rounded. Adding
     * 0.5 before the int cast rounds positive values to the nearest pixel: density 1.5 and 3 dp
     * gives 4.5 + 0.5 = 5.0, so 5.
     */
    public static int dpToPx(Context context,float dp) {
        float scale =(context != null) ?  context.getResources().getDisplayMetrics().density : 1f;
        return (int) (scale * dp + 0.5f);
    }
    /**
     * Copies name, number and index into label, address and code. Level is set to 0, whereas
     * defaultContactItems stores a drawable resource id in that same field.
     */
    public static DeviceRecord toContactItem(BandSettingsModel.DataBean.CallNotify.FavContactsBean contactsBean){
        DeviceRecord contactItem=new DeviceRecord();
        contactItem.setLevel(0);
        contactItem.setLabel(contactsBean.getName());
        contactItem.setAddress(contactsBean.getNumber());
        contactItem.setCode(contactsBean.getIndex());

        return contactItem;
    }

    /**
     * Returns a new mutable list of four records with codes 1 to 4 in order. All four share the
     * label Add Contact, and each carries a different background drawable id in level.
     */
    public static List<DeviceRecord> defaultContactItems(){
        List<DeviceRecord>list=new ArrayList<>();
        DeviceRecord contactItem1=new DeviceRecord();
        contactItem1.setCode(1);
        contactItem1.setLevel(R.drawable.rounded_bg);
        contactItem1.setLabel("Add Contact");
        list.add(contactItem1);
        DeviceRecord contactItem2=new DeviceRecord();
        contactItem2.setCode(2);
        contactItem2.setLevel(R.drawable.rounded_bg_voilet);
        contactItem2.setLabel("Add Contact");
        list.add(contactItem2);
        DeviceRecord contactItem3=new DeviceRecord();
        contactItem3.setCode(3);
        contactItem3.setLevel(R.drawable.rounded_bg_red);
        contactItem3.setLabel("Add Contact");
        list.add(contactItem3);
        DeviceRecord contactItem4=new DeviceRecord();
        contactItem4.setCode(4);
        contactItem4.setLevel(R.drawable.rounded_bg_pink);
        contactItem4.setLabel("Add Contact");
        list.add(contactItem4);
        return list;
    }

}
