/*
 * Turns a raw BLE advertisement scan record into a JSON description of the advertising device.
 * parseAdvData walks the record's length-type-data fields and maps each AD type byte to a hex
 * string; buildDeviceJson calls it, renames known types to JSON keys, adds the name and address
 * from the BluetoothDevice, and merges the service UUID strings into one "service_uuid" value.
 * resolveServiceUuids reformats the complete 128-bit or 32-bit UUID entry of that same map. All
 * methods are static and keep no state between calls.
 */
package lanvivel.commons.nearbydevices;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;

public class BLEBase {

    /**
     * AD type byte values of the Bluetooth advertising format; parseAdvData keys its map by them
     * and buildDeviceJson switches on them to pick a JSON key.
     */
    static final int EBLE_FLAGS = 0x01;
    static final int EBLE_16BitUUIDInc = 0x02;
    static final int EBLE_16BitUUIDCom = 0x03;
    static final int EBLE_32BitUUIDInc = 0x04;
    static final int EBLE_32BitUUIDCom = 0x05;
    static final int EBLE_128BitUUIDInc = 0x06;
    static final int EBLE_128BitUUIDCom = 0x07;
    static final int EBLE_SHORTNAME = 0x08;
    static final int EBLE_LOCALNAME = 0x09;
    static final int EBLE_TXPOWERLEVEL = 0x0A;
    static final int EBLE_DEVICECLASS = 0x0D;
    static final int EBLE_SIMPLEPAIRHASH = 0x0E;
    static final int EBLE_SIMPLEPAIRRAND = 0x0F;
    static final int EBLE_DEVICEID = 0x10;
    static final int EBLE_SECURITYMANAGER = 0x11;
    static final int EBLE_SLAVEINTERVALRA = 0x12;
    static final int EBLE_16BitSSUUID = 0x14;
    static final int EBLE_128BitSSUUID = 0x15;
    static final int EBLE_SERVICEDATA = 0x16;
    static final int EBLE_PTADDRESS = 0x17;
    static final int EBLE_RTADDRESS = 0x18;
    static final int EBLE_APPEARANCE = 0x19;
    static final int EBLE_32BitSSUUID = 0x1F;
    static final int EBLE_32BitSERDATA = 0x20;
    static final int EBLE_128BitSERDATA = 0x21;
    static final int EBLE_PAIRINGHASH = 0x1D;
    static final int EBLE_PAIRINGRAND = 0x1E;
    static final int EBLE_LEROLE = 0x1C;

    static final int EBLE_SECCONCONF = 0x22;
    static final int EBLE_SECCONRAND = 0x23;
    static final int EBLE_3DINFDATA = 0x3D;
    static final int EBLE_DEVADDRESS = 0x1B;
    static final int EBLE_MANDATA = 0xFF;


    /**
     * Splits the record into fields laid out as [length][type][length-1 data bytes] and returns a
     * map from type to uppercase hex of the data. For example the field 03 03 0D 18 (length 3,
     * type 0x03, data 0D 18) yields 3 -> "180D". A later field with the same type overwrites an
     * earlier one.
     */
    public static Map<Integer, String> parseAdvData(byte[] data) {
        byte[] scanRecord = data;
        Map<Integer, String> map = new HashMap<Integer, String>();

        byte[] advertisedData = scanRecord;
        int offset = 0;
        int length;
        byte fieldObjectGAPTypedefinition;
        while (offset < data.length) {
            // Masking with 0xFF makes length bytes above 127 read as 128 to 255 instead of
            // negative numbers.
            length = advertisedData[offset++] & 0xFF;
            // Zero value indicates that we are done with the record now
            if (length == 0) break;
            // A field whose declared length runs past the array ends parsing rather than throwing;
            // e.g. a length byte of 5 with only 3 bytes left stops the loop and keeps the fields
            // already parsed.
            if (offset >= advertisedData.length || offset + length > advertisedData.length) {
                break;
            }
            fieldObjectGAPTypedefinition = advertisedData[offset++];
            // A zero type byte is treated as the end of the record, like a zero length.
            if (fieldObjectGAPTypedefinition == 0) {
                break;
            }
            // The length byte counts the type byte too, so the data is length-1 bytes starting
            // just after the type; a length of 1 gives an empty copy and no map entry.
            byte[] data1 = Arrays.copyOfRange(advertisedData, offset, offset + length -1);  //field object excluded
            String hValue = null;
            if (data1 != null && data1.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(data1.length * 2);
                // Walks the bytes from last to first, reversing their order so multi-byte
                // little-endian values such as UUIDs read most significant byte first, two hex
                // digits per byte.
                for (int i = data1.length - 1; i >= 0; i--)
                    stringBuilder.append(String.format("%02X", data1[i]));
                hValue = stringBuilder.toString();
                map.put((int) fieldObjectGAPTypedefinition, hValue);
            }
            // Together with the two increments above, offset advances by length+1 per field and
            // lands on the next length byte.
            offset += length - 1;   //field object excluded
        }
        return map;
    }

    /**
     * Builds the device JSON string from a scan record and the device it came from. HashMap key
     * order is unspecified, but it does not change the result because each type writes its own key
     * and the UUID merge happens after the loop. AD types with no case here, such as the local
     * name (0x09), are left out.
     */
    public static String buildDeviceJson(byte[] scanRecord, BluetoothDevice adDeviceBLE) {
        final JSONObject jsonObject = new JSONObject();
        Map<Integer, String> map = parseAdvData(scanRecord);

        try {
            String serviceUuids128Bit = null;
            String serviceUuids16Bit = null;
            for (Integer key : map.keySet()) {
                String value = map.get(key);
                // Values that AppUtils.isEmptyString reports as empty are written as "xx", so the
                // key still appears.
                if (AppUtils.isEmptyString(value)) {
                    value = "xx";
                }
                switch (key) {
                    case EBLE_FLAGS:
                        jsonObject.put("ble_flags", value);
                        break;
                    case EBLE_16BitUUIDInc:
                        jsonObject.put("inc_16bit_uuid", value);
                        break;
                    case EBLE_16BitUUIDCom:
                        // Kept aside so the 16-bit complete UUID list can be merged into
                        // service_uuid after the loop.
                        serviceUuids16Bit = value;
                        jsonObject.put("com_16bit_uuid", value);
                        break;
                    case EBLE_32BitUUIDInc:
                        jsonObject.put("inc_32bit_uuid", value);
                        break;
                    case EBLE_32BitUUIDCom:
                        jsonObject.put("com_32bit_uuid", value);
                        break;
                    case EBLE_128BitUUIDInc:
                        jsonObject.put("inc_128bit_uuid", value);
                        break;
                    case EBLE_128BitUUIDCom:
                        // For the complete 128-bit list the hyphenated form from
                        // resolveServiceUuids is stored instead of the raw hex, both in
                        // com_128bit_uuid and for the merge; since this case runs only when the
                        // map holds type 0x07, resolveServiceUuids takes its 128-bit branch.
                        serviceUuids128Bit = resolveServiceUuids(map);
                        jsonObject.put("com_128bit_uuid", resolveServiceUuids(map));
                        break;
                    case EBLE_SHORTNAME:
                        jsonObject.put("shortened_name", value);
                        break;
                    case EBLE_TXPOWERLEVEL:
                        jsonObject.put("ble_tx_power", value);
                        break;
                    case EBLE_DEVICECLASS:
                        jsonObject.put("device_class", value);
                        break;
                    case EBLE_SIMPLEPAIRHASH:
                        jsonObject.put("simple_pairing_hash", value);
                        break;
                    case EBLE_SIMPLEPAIRRAND:
                        jsonObject.put("simple_pairing_rand", value);
                        break;
                    case EBLE_DEVICEID:
                        jsonObject.put("device_identifier", value);
                        break;
                    case EBLE_16BitSSUUID:
                        jsonObject.put("16bit_solicitation_uuids", value);
                        break;
                    case EBLE_128BitSSUUID:
                        jsonObject.put("128bit_solicitation_uuids", value);
                        break;
                    case EBLE_SERVICEDATA:
                        jsonObject.put("16bit_service_data", value);
                        break;
                    case EBLE_PTADDRESS:
                        jsonObject.put("public_target_address", value);
                        break;
                    case EBLE_RTADDRESS:
                        jsonObject.put("random_target_address", value);
                        break;
                    case EBLE_APPEARANCE:
                        jsonObject.put("appearance", value);
                        break;
                    case EBLE_32BitSSUUID:
                        jsonObject.put("32bit_solicitation_uuids", value);
                        break;
                    case EBLE_32BitSERDATA:
                        jsonObject.put("32bit_service_data", value);
                        break;
                    case EBLE_128BitSERDATA:
                        jsonObject.put("128bit_service_data", value);
                        break;
                    case EBLE_LEROLE:
                        jsonObject.put("le_role", value);
                        break;
                    case EBLE_3DINFDATA:
                        jsonObject.put("3d_information", value);
                        break;
                    case EBLE_MANDATA:
                        jsonObject.put("manufacturer_info", value);
                        break;
                }
            }
            // Name and MAC address come from the BluetoothDevice, not from the record.
            jsonObject.put("device_name", adDeviceBLE.getName());
            jsonObject.put("le_mac_address", adDeviceBLE.getAddress());

            // Merges with the 128-bit value first: both present gives "<128-bit>,<16-bit>", one
            // present gives that one alone, neither gives an empty string.
            String serviceUuids = "";
            if (serviceUuids128Bit != null && serviceUuids16Bit == null) {
                serviceUuids = serviceUuids128Bit;
            } else if (serviceUuids128Bit != null && serviceUuids16Bit != null) {
                serviceUuids = serviceUuids128Bit + "," + serviceUuids16Bit;
            } else if (serviceUuids128Bit == null && serviceUuids16Bit != null) {
                serviceUuids = serviceUuids16Bit;
            }
            jsonObject.put("service_uuid", serviceUuids);

        } catch (JSONException e) {
            // The exception is printed and the JSON built so far is still returned, so a caller
            // may get a partial object rather than an error.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns the complete 128-bit UUID entry split 8-4-4-4-rest with hyphens, else the complete
     * 32-bit entry with a fixed UUID tail appended, else "". For example
     * "0123456789ABCDEF0123456789ABCDEF" becomes "01234567-89AB-CDEF-0123-456789ABCDEF".
     */
    public static String resolveServiceUuids(Map<Integer, String> map) {
        String serviceUuids = "";
        if (map.containsKey(EBLE_128BitUUIDCom)) {
            String tempServiceUuids = map.get(EBLE_128BitUUIDCom).toString();
            // A string shorter than 20 characters cannot take all four hyphens, so it is returned
            // unchanged.
            if (tempServiceUuids.length() >= 20) {
                serviceUuids = tempServiceUuids.substring(0, 8) + "-" + tempServiceUuids.substring(8, 12) + "-" + tempServiceUuids.substring(12, 16) + "-" + tempServiceUuids.substring(16, 20) + "-" + tempServiceUuids.substring(20, tempServiceUuids.length());
            } else {
                serviceUuids = tempServiceUuids;
            }
        } else if (map.containsKey(EBLE_32BitUUIDCom)) {
            // The 32-bit hex becomes the first group of a full UUID string, e.g. "0000180D" gives
            // "0000180D-0000-1000-8000-00805f9b34fb".
            serviceUuids = map.get(EBLE_32BitUUIDCom).toString() + "-0000-1000-8000-00805f9b34fb";
        }
        return serviceUuids;
    }


    interface CallBack {


    }
}
