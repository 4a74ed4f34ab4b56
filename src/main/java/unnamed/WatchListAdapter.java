/*
 * Lists the user's known watches and drives connection and sleep-tracking choices from each row.
 * bindWatch sets the picture from the device type and the stored color preference. It shows
 * battery state only when the shared WatchManager is connected or authed and the row's watch is
 * active. It wires three actions: delete, which is blocked for the active watch; a row tap that
 * calls connectWatch; and the active icon, which marks the watch for sleep. connectWatch tears
 * down and re-creates WatchManager for the chosen model, and for Meizu watches also records the
 * MAC and starts the Bluetooth service.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.model.WatchColor;

import com.app.meizuapp.bluetooth.MeizuBluetoothHandlerService;

import java.util.List;

import net.veltalio.lib.model.WatchInfo;
import net.veltalio.lib.util.MSettings;
import android.support.v7.app.AlertDialog;

public class WatchListAdapter extends RecyclerView.Adapter {

  Context context;
  List<DeviceInfo> watches;
  /**
   * Taken from the cached instance at construction and used for connection state and battery
   * level; connectWatch re-creates the global instance but does not update this field.
   */
  WatchManager watchManager;

  public WatchListAdapter(Context context, List<DeviceInfo> watches) {
    this.context = context;
    this.watches = watches;
    watchManager = WatchManager.getCachedInstance();
  }

  public WatchViewHolder createWatchHolder(ViewGroup parent, int viewType) {

    View vi = LayoutInflater.from(context).inflate(R.layout.view_watch_row, null);
    return new WatchViewHolder(vi);
  }

  /**
   * Only swaps the list reference; rows change the next time the adapter is notified.
   */
  public void setWatches(List<DeviceInfo> watches) {
    this.watches = watches;
  }

  public void bindWatch(final WatchViewHolder holder, final int position) {

    setWatchImage(watches.get(position), holder.watchImage);

    // Battery views show only when the connection state name is CONNECTED or AUTHED (case ignored)
    // and this watch is active; otherwise the row reads inactive and battery views are hidden.
    if (!(watchManager.getConnectStateName().equalsIgnoreCase(ConnectionState.CONNECTED.toString())
        || watchManager.getConnectStateName().equalsIgnoreCase(ConnectionState.AUTHED.toString())) ||
        !watches.get(position).isActive()) {

      holder.batteryIcon.setVisibility(View.GONE);
      holder.statusText.setText(context.getString(R.string.devices_inactive_status));
      holder.batteryBar.setVisibility(View.GONE);
      holder.batteryText.setVisibility(View.GONE);
    } else {

      holder.batteryIcon.setVisibility(View.VISIBLE);
      holder.statusText.setText(context.getString(R.string.devices_status));
      holder.batteryBar.setVisibility(View.VISIBLE);
      holder.batteryText.setVisibility(View.VISIBLE);

      // Meizu reports a coarse power code instead of a percentage: 0 alert, 1 charging, 2 full.
      // Any other code leaves the icon as it was, and the bar is hidden.
      if (parseDeviceType(watches.get(position).getDeviceType()) == DeviceModel.MEIZU) {
        int rate = MSettings.getInstance().getWatchPower();
        if (rate == 0) {
          holder.batteryIcon.setImageResource(R.drawable.ic_battery_alert);
        } else if (rate == 1) {
          holder.batteryIcon.setImageResource(R.drawable.ic_battery_charging);
        } else if (rate == 2) {
          holder.batteryIcon.setImageResource(R.drawable.ic_battery_full);
        }
        holder.batteryBar.setVisibility(View.GONE);
        holder.statusText.setText(context.getString(R.string.devices_status_meizu));
      } else {
        // Other models show a percentage with a tinted bar.
        updateBattery(holder);
      }
    }

    // The active watch keeps a faded delete button (alpha 0.2) that only shows a toast; other
    // watches get full opacity and a confirmation dialog.
    if (watches.get(position).isActive()) {
      holder.deleteContainer.setVisibility(View.VISIBLE);
      holder.deleteButton.setAlpha((float) 0.2);
      holder.deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Toast.makeText(context, "Cannot delete Active Watch", Toast.LENGTH_SHORT).show();
        }
      });
    } else {
      holder.deleteContainer.setVisibility(View.VISIBLE);
      holder.deleteButton.setAlpha(1F);
      holder.deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          final AlertDialog.Builder builder = new AlertDialog.Builder(context);
          builder.setTitle(context.getString(R.string.dialog_title));
          builder.setMessage(context.getString(R.string.dialog_message));
          builder.setPositiveButton(context.getString(R.string.ok),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                  // On confirm, this watch's sleep session is updated first. Then the session
                  // stored for the connected MAC is reloaded, marked for sleep and saved, and that
                  // MAC becomes the watch filter.
                  FitnessRepository.updateSleepSession(context, watches.get(position));
                  String sleepMacAddress =
                      PreferenceUtils.getString(context, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS,
                          "");
                  DeviceInfo deviceWatch =
                      FitnessRepository.getSleepSession(context, sleepMacAddress);
                  deviceWatch.setChoosenForSleep(true);
                  FitnessRepository.saveSleepSession(context, deviceWatch);
                  Prefs.saveWatchFilterMacAddress(context, sleepMacAddress);
                  dialog.dismiss();
                }
              });
          builder.setNegativeButton(context.getString(R.string.cancel),
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              });
          builder.show();
        }
      });
    }

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        connectWatch(position);

      }
    });

    // The icon reflects the chosen-for-sleep flag as it was at bind time.
    if (watches.get(position).isChoosenForSleep()) {
      holder.activeIcon.setImageResource(R.drawable.ic_active_watch_icon);
    } else {
      holder.activeIcon.setImageResource(R.drawable.ic_active_watch_icon_inactive);
    }
    holder.activeIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Resets upload flags, then flags and saves this watch as chosen for sleep; the icon
        // changes only on a later bind.
        FitnessRepository.resetUploadedFlags(context);
        watches.get(position).setChoosenForSleep(true);
        FitnessRepository.saveSleepSession(context, watches.get(position));
      }
    });
  }

  /**
   * Disconnects the cached manager and clears it, saves the tapped watch's model as the selected
   * device model, and only then calls getInstance to build a new manager. For models other than
   * Meizu nothing more happens.
   */
  private void connectWatch(int position) {
    WatchManager watchManager = WatchManager.getCachedInstance();
    watchManager.disconnect(context);

    WatchManager.clearInstance(context);
    AppPreferences.getInstance(context)
        .setSelectedDeviceModel(parseDeviceType(watches.get(position).getDeviceType()));
    WatchManager.getInstance(context);

    if (watches.get(position).getDeviceType().equalsIgnoreCase(DeviceModel.MEIZU.toString())) {

      WatchInfo watchInfo = new WatchInfo();
      watchInfo.setMac(watches.get(position).getMacAddress());
      MSettings.getInstance().setBindWatchMac(watches.get(position).getMacAddress());

      // Meizu path: pending flags are reset and the watch is marked active with the current time.
      // Its MAC is stored as the connected device and in Meizu preferences, and its color is saved
      // before the service starts.
      FitnessRepository.resetPendingFlags(context);
      watches.get(position).setActive(true);
      watches.get(position).setLastActiveTimestamp(System.currentTimeMillis());

      PreferenceUtils.saveString(context, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS,
          watches.get(position).getMacAddress());
      AppPreferences.getInstance(context)
          .setWatchColor(getWatchColor(watches.get(position)));
      MeizuPreferences.getInstance(context).setBleMacAddress(watches.get(position).getMacAddress());
      Intent startIntent = new Intent(context, MeizuBluetoothHandlerService.class);
      // From Android 8.0 (O), background apps cannot start plain services, so
      // startForegroundService is used there.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(startIntent);
      } else {
        context.startService(startIntent);
      }
      FitnessRepository.saveSleepSession(context, watches.get(position));
    }
  }

  /**
   * Only a case-insensitive BLUE maps to BLUE; any other color value becomes WHITE.
   */
  private WatchColor getWatchColor(DeviceInfo watch) {
    if (watch.getDeviceColor().equalsIgnoreCase(WatchColor.BLUE.toString())) return WatchColor.BLUE;
    return WatchColor.WHITE;
  }

  @Override
  public int getItemCount() {
    return watches.size();
  }

  /**
   * Matching ignores case, and any string other than MEIZU, SS01 or MM01 becomes MM02: "ss01"
   * gives SS01, "XYZ" gives MM02.
   */
  private DeviceModel parseDeviceType(String deviceModel) {
    if (deviceModel.equalsIgnoreCase(DeviceModel.MEIZU.toString())) return DeviceModel.MEIZU;
    else if (deviceModel.equalsIgnoreCase(DeviceModel.SS01.toString())) return DeviceModel.SS01;
    else if (deviceModel.equalsIgnoreCase(DeviceModel.MM01.toString())) return DeviceModel.MM01;
    else return DeviceModel.MM02;
  }

  private void setWatchImage(DeviceInfo watch, ImageView watchImage) {
    // The color comes from the app-wide preference, not from this DeviceInfo, so every row uses
    // the same color. Meizu gets the white or dark picture, SS01 one of three colors, and other
    // models keep whatever image the view already had.
    WatchColor watchColor = AppPreferences.getInstance(context).getWatchColor();

    if (watch.getDeviceType().equalsIgnoreCase(DeviceModel.MEIZU.toString())) {

      if (watchColor.equals(WatchColor.WHITE)) {
        watchImage.setImageResource(R.drawable.image_watch_meizu_w_big);
      } else {
        watchImage.setImageResource(R.drawable.image_watch_meizu_d_big);
      }
    } else if (watch.getDeviceType().equalsIgnoreCase(DeviceModel.SS01.toString())) {

      switch (watchColor) {

        case WHITE:
          watchImage.setImageResource(R.drawable.image_watch_ss01_w_big);
          break;
        case BLUE:
          watchImage.setImageResource(R.drawable.image_watch_ss01_b_big);
          break;
        case ROSE_GOLD:
          watchImage.setImageResource(R.drawable.image_watch_ss01_r_big);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Ranges: 1–9 red bar and alert icon, 10–40 yellow and charging, 41–79 yellow and half, 80 and
   * up white and full; 0 or below changes neither tint nor icon. E.g. 35 gives a yellow bar at 35
   * and the text "35%". The icon is hidden at the end in every case, so only text and bar show.
   */
  protected void updateBattery(WatchViewHolder holder) {
    int batteryLoad = watchManager.getBatteryLevel(context);
    if (batteryLoad > 0 && batteryLoad < 10) {
      holder.batteryIcon.setImageResource(R.drawable.ic_battery_alert);
      holder.batteryBar.setProgressTintList(
          ColorStateList.valueOf(context.getResources().getColor(net.veltalio.lib.R.color.red)));
    } else if (batteryLoad >= 10 && batteryLoad <= 40) {
      holder.batteryBar.setProgressTintList(
          ColorStateList.valueOf(context.getResources().getColor(R.color.color_yellow)));
      holder.batteryIcon.setImageResource(R.drawable.ic_battery_charging);
    } else if (batteryLoad > 40 && batteryLoad < 80) {
      holder.batteryBar.setProgressTintList(
          ColorStateList.valueOf(context.getResources().getColor(R.color.color_yellow)));
      holder.batteryIcon.setImageResource(R.drawable.ic_battery_half);
    } else if (batteryLoad >= 80) {
      holder.batteryBar.setProgressTintList(
          ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
      holder.batteryIcon.setImageResource(R.drawable.ic_battery_full);
    }

    holder.batteryText.setText(batteryLoad + "%");
    holder.batteryIcon.setVisibility(View.GONE);
    holder.batteryText.setVisibility(View.VISIBLE);
    holder.batteryBar.setVisibility(View.VISIBLE);
    holder.batteryBar.setProgress(batteryLoad);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createWatchHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindWatch((WatchViewHolder) holder, position);
  }

  /**
   * Looks up the row's views once per inflated layout for bindWatch.
   */
  public class WatchViewHolder extends RecyclerView.ViewHolder {
    public ImageView batteryIcon;
    public LinearLayout deleteContainer;
    public ImageView activeIcon;
    public ImageView deleteButton;
    public ProgressBar batteryBar;
    public ImageView watchImage;
    public TextView batteryText;
    public TextView statusText;

    public WatchViewHolder(View itemView) {
      super(itemView);
      batteryIcon = (ImageView) itemView.findViewById(R.id.iv_battery_icon);
      batteryText = (TextView) itemView.findViewById(R.id.tv_watch_battery_rate);
      batteryBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_watch_battery);
      statusText = (TextView) itemView.findViewById(R.id.tv_status);
      watchImage = (ImageView) itemView.findViewById(R.id.iv_watch_item);
      deleteContainer = (LinearLayout) itemView.findViewById(R.id.ll_delete_button_container);
      activeIcon = (ImageView) itemView.findViewById(R.id.iv_active_watch_icon);
      deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete_button);
    }
  }
}
