package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The watches a scan found, one row each. A tap marks that row as chosen and hands its device to
 * the callback; the pairing screen pairs the last device handed over.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    private final ArrayList<BluetoothDevice> devices;
    private final Activity activity;
    private final BluetoothDeviceCallback callback;
    private int selectedPosition = -1;

    /**
     * The list is kept by reference: it is the scan results that the activity's view model holds,
     * so clearDevices empties those too.
     */
    public DeviceListAdapter(ArrayList<BluetoothDevice> devices, Activity activity, BluetoothDeviceCallback callback) {
        this.devices = devices;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ui_device_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        BluetoothDevice device = devices.get(position);
        // A watch that does not advertise a name is listed by its address.
        String name = device.getName();
        holder.nameText.setText(AppUtils.isEmptyString(name) ? device.getAddress() : name);
        holder.addressText.setText(device.getAddress());
        holder.itemView.setBackgroundColor(ContextCompat.getColor(activity,
                position == selectedPosition ? R.color.color_D4D4D4 : R.color.white));
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    /** Empties the list before a new scan; no row is chosen afterwards. */
    public void clearDevices() {
        if (devices != null) {
            devices.clear();
        }
        selectedPosition = -1;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** Lists the given scan results; the view model may hold a new list since the last scan. */
    public void updateDevices(ArrayList<BluetoothDevice> found) {
        if (found != devices) {
            devices.clear();
            devices.addAll(found);
        }
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView addressText;

        DeviceViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.ui_device_name);
            addressText = (TextView) itemView.findViewById(R.id.ui_device_address);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    selectedPosition = position;
                    callback.onDeviceFound(devices.get(position));
                    notifyDataSetChanged();
                }
            });
        }
    }
}
