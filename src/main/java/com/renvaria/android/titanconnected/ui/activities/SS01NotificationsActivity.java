/*
 * Lets the user switch call alerts and notification alerts on or off and pick up to four favourite
 * contacts, then stores those choices and uploads them. onCreate reads the stored Notification
 * object and a preference flag to set both switches and fill the contact slots. Each slot's
 * TextView carries a String[]{name, number} tag that holds the real selection; its text is only
 * for display. Tapping a slot row checks contact permissions, then opens the contact picker with
 * the slot number (1 to 4) as the request code, and onActivityResult writes the picked contact
 * into that slot's tag. saveSettings reads the two switches and the four tags, writes preferences,
 * the Notification object and a list of device records, then starts the upload.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.server.BandSettingsModel;
import lanvivel.commons.model.server.BandSettingsModel.DataBean.CallNotify;
import lanvivel.commons.model.server.BandSettingsModel.DataBean.CallNotify.FavContactsBean;
import lanvivel.commons.model.server.BandSettingsModel.DataBean.Notification;

import com.renvaria.android.titanconnected.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BandSettingsManager;
import unnamed.ContactHelper;
import unnamed.DeviceRecord;
import unnamed.DialogUtils;
import unnamed.EventBuilder;
import unnamed.LegacyEventType;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceStore;
import unnamed.PreferenceUtils;
import unnamed.UiAction;
import unnamed.ButtonName;
import unnamed.Prefs;
import android.app.AlertDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class SS01NotificationsActivity extends CloveBaseActivity
		implements View.OnClickListener {

	TextView headerText;
	CardView idleAlertCard;
	CardView callDetailsCard;
	SwitchCompat callSwitch;
	SwitchCompat notificationSwitch;

	TextView callLabel;
	TextView notificationLabel;
	TextView favContact1;
	TextView favContact2;
	TextView favContact3;
	TextView favContact4;

	ImageView favClear1;
	ImageView favClear2;
	ImageView favClear3;
	ImageView favClear4;

	public Button saveButton;

	/**
	 * Set only when a switch is toggled by a physical press, which makes onBackPressed show the
	 * save prompt instead of leaving; changes to contact slots do not set it.
	 */
	public boolean userChanged;

	/**
	 * Slot number (1 to 4) held across the permission request, because onRequestPermissionsResult
	 * only receives the fixed code 1011 and needs the slot as the picker's request code.
	 */
	int pendingContactIndex;

	private Context context;

	private Notification notificationSettings;

	/**
	 * Stored call-alert state, read once in onCreate; stays false when no Notification or
	 * CallNotify is stored.
	 */
	private boolean callNotifyEnabled = false;


	@Override
	public void onBackPressed() {
		// With unsaved switch changes the dialog is shown and super.onBackPressed is not called,
		// so the activity stays open.
		if (userChanged) {
			DialogUtils.showDialog(this, getString(R.string.incomplete_action),
					getString(R.string.save_settings_msg),
					getString(R.string.save));
		} else {
			super.onBackPressed();
			AppUtils.logEvent(LegacyEventType.kh_tap.toString(),
					EventBuilder.create()
							.setScreenName(getScreenName())
							.setUiElementName(ButtonName.back_button.toString())
							.setDescription(UiAction.open_home_dashboard.toString()));
		}
	}

	@Override
	public String getScreenName() {
		return SS01NotificationsActivity.class.getSimpleName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ss01_notifications);
		ButterKnife.bind(this);
		// Must run before the listeners and initial state below, since they all use the fields it
		// assigns.
		bindViews();

		findViewById(R.id.back_image_view_clove).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SS01NotificationsActivity.this.onBackPressed();
					}
				});

		context = this;

		notificationSettings = Prefs.getNotificationInfo(this);

		if (notificationSettings != null) {
			callNotifyEnabled = notificationSettings.getCallNotify() != null
					&& notificationSettings.getCallNotify().isEnabled();
		}

		idleAlertCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent str = new Intent(context, IdleAlertAcivity.class);
				startActivity(str);

			}
		});

		/* Calls Switch listener starts here */

		callSwitch
				.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						// isPressed separates a user tap from setChecked calls made in code
						// (onCreate, onActivityResult), so restoring state does not mark the
						// screen as changed.
						if (buttonView.isPressed()) {
							userChanged = true;
						}

						if (isChecked) {
							callDetailsCard.setVisibility(View.VISIBLE);
						} else {
							callDetailsCard.setVisibility(View.GONE);
						}
						updateSwitchColor(callSwitch, isChecked, callLabel);
					}
				});

		/* Notifications Switch listener starts here */

		notificationSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (buttonView.isPressed()) {
					userChanged = true;
				}

				// Turning the switch on without listener access sends the user to the system
				// notification-listener settings under request code 1001 and unchecks the switch.
				// That setChecked(false) re-enters this listener with isChecked false and
				// recolours to the off state. onActivityResult re-checks the switch if access was
				// granted on return.
				if (isChecked) {
					if (isNotificationListenerEnabled()) {
						updateSwitchColor(notificationSwitch, isChecked,
								notificationLabel);
					} else {

						startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS),
								1001);
						notificationSwitch.setChecked(false);
						CloveBaseActivity.makeCloveToast(context,
								getString(R.string.enable_notification_listener), Toast.LENGTH_SHORT).show();
					}
				} else {
					updateSwitchColor(notificationSwitch, isChecked,
							notificationLabel);
				}
			}
		});


		// Colour is applied directly because setChecked only fires the listener when the checked
		// state actually changes. If the flag is true but listener access is no longer granted,
		// the setChecked call below reaches the listener's settings branch and opens the system
		// screen.
		boolean isCalendar = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_CALENDAR_NOTIFICATIONS_ON, false);
		updateSwitchColor(notificationSwitch, isCalendar, notificationLabel);
		notificationSwitch.setChecked(isCalendar);

		// Sets the track colour and card visibility here as well as through setChecked, since the
		// listener runs only if the state differs from the layout's initial value.
		if (callNotifyEnabled) {
			callSwitch.getTrackDrawable().setColorFilter(
					ContextCompat.getColor(this, R.color.button_range_color_A),
					PorterDuff.Mode.SRC_IN);
			callSwitch.setChecked(true);
			callDetailsCard.setVisibility(View.VISIBLE);
		} else {
			callSwitch.getTrackDrawable().setColorFilter(
					ContextCompat.getColor(this, R.color.button_range_color),
					PorterDuff.Mode.SRC_IN);
			callSwitch.setChecked(false);
			callDetailsCard.setVisibility(View.GONE);
		}

		loadFavContacts();

	}

	/**
	 * Restores the slots from the stored favourites. Only enabled entries are shown, and each
	 * entry's stored index picks its slot through getFavTextView and getFavImageView, which map
	 * only 1 to 4.
	 */
	private void loadFavContacts() {
		if (notificationSettings == null || notificationSettings.getCallNotify() == null) {
			return;
		}
		final List<BandSettingsModel.DataBean.CallNotify.FavContactsBean> contactsBeanList = notificationSettings.getCallNotify().getFavContacts();
		if (!AppUtils.isEmptyList(contactsBeanList)) {
			for (final BandSettingsModel.DataBean.CallNotify.FavContactsBean contactsBean : contactsBeanList) {
				if (contactsBean.isEnabled()) {
					// The tag keeps name then number; saveCallNotify reads them back as items[0]
					// and items[1]. The display text falls back to the number when the name is
					// empty.
					final String[] items = {contactsBean.getName(), contactsBean.getNumber()};
					getFavTextView(contactsBean.getIndex()).setTag(items);
					String id;
					if (!AppUtils.isEmptyString(items[0]))
						id = items[0];
					else
						id = items[1];
					getFavTextView(contactsBean.getIndex()).setText(id);
					getFavImageView(contactsBean.getIndex()).setVisibility(View.VISIBLE);

					// The clear icon resets the slot to the "none" text and a null tag, which
					// saveCallNotify then stores as a disabled, empty slot. It also hides itself
					// and removes its own listener.
					getFavImageView(contactsBean.getIndex()).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getFavTextView(contactsBean.getIndex()).setText(
									getString(R.string.none));

							getFavTextView(contactsBean.getIndex()).setTag(null);

							getFavImageView(contactsBean.getIndex()).setVisibility(View.INVISIBLE);
							getFavImageView(contactsBean.getIndex()).setOnClickListener(null);

						}
					});
				}
			}
		}
	}

	/**
	 * Keeps the label colour and the switch track tint in step with the checked state; both switch
	 * listeners and onCreate call it, so the colours match whether the state came from a tap or
	 * from stored settings.
	 */
	private void updateSwitchColor(SwitchCompat switch1, boolean isChecked,
	                               TextView textView) {
		if (isChecked) {
			textView.setTextColor(ContextCompat
					.getColor(context, R.color.button_go_color));
			switch1.getTrackDrawable().setColorFilter(
					ContextCompat.getColor(this, R.color.button_range_color_A),
					PorterDuff.Mode.SRC_IN);
		} else {
			textView.setTextColor(ContextCompat
					.getColor(context, R.color.button_token_selected_color_2));
			switch1.getTrackDrawable().setColorFilter(
					ContextCompat.getColor(this, R.color.button_range_color),
					PorterDuff.Mode.SRC_IN);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	private void bindViews() {
		headerText = (TextView) findViewById(R.id.title_left_text_view_clove);
		idleAlertCard = (CardView) findViewById(R.id.idle_alert_card_view);
		callSwitch = (SwitchCompat) findViewById(R.id.calls_switch);
		callLabel = (TextView) findViewById(R.id.call_label);
		callDetailsCard = (CardView) findViewById(R.id.call_detail_card_view);
		notificationSwitch = (SwitchCompat) findViewById(R.id.notification_switch);
		notificationLabel = (TextView) findViewById(R.id.notification_label);
		favContact1 = (TextView) findViewById(R.id.contact_1);
		favContact2 = (TextView) findViewById(R.id.contact_2);
		favContact3 = (TextView) findViewById(R.id.contact_3);
		favContact4 = (TextView) findViewById(R.id.contact_4);
		// The four slot rows share this activity's onClick, which turns each row id into slot
		// number 1 to 4.
		findViewById(R.id.relativeLayout1).setOnClickListener(this);
		findViewById(R.id.relativeLayout2).setOnClickListener(this);
		findViewById(R.id.relativeLayout3).setOnClickListener(this);
		findViewById(R.id.relativeLayout4).setOnClickListener(this);

		favClear1 = (ImageView) findViewById(R.id.clear_1);
		favClear2 = (ImageView) findViewById(R.id.clear_2);
		favClear3 = (ImageView) findViewById(R.id.clear_3);
		favClear4 = (ImageView) findViewById(R.id.clear_4);

		saveButton = (Button) findViewById(R.id.save_settings);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves, then closes directly; this skips onBackPressed, so the unsaved-changes
				// dialog is never shown on this path.
				saveSettings();
				finish();
			}
		});

	}


	public void saveSettings() {

		// Starts from the stored Notification so its other fields are kept and only CallNotify is
		// replaced; a new Notification is used when none is stored.
		Notification notificationBean = Prefs.getNotificationInfo(this);
		if (notificationBean == null) {
			notificationBean = new Notification();
		}

		// CallNotify is built fresh, so favourites come only from the current slot tags, not from
		// the stored list.
		CallNotify callNotify = new CallNotify();
		callNotify.setEnabled(callSwitch.isChecked());

		PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.IS_CALENDAR_NOTIFICATIONS_ON, notificationSwitch.isChecked());
		PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.IS_CALL_NOTIFICATION_ON, callSwitch.isChecked());

		saveCallNotify(callNotify);
		notificationBean.setCallNotify(callNotify);
		Prefs.saveNotificationInfo(this, notificationBean);
		BandSettingsManager.uploadBandSettings(this);

	}

	private void saveCallNotify(CallNotify callNotify) {
		List<FavContactsBean> contactsBeans = new ArrayList<FavContactsBean>();

		ArrayList<DeviceRecord> records = new ArrayList<DeviceRecord>();

		// Slots 1 to 4 match getFavTextView. Filled slots go into both favContacts and records;
		// empty slots go only into records, as disabled entries with null name and number. So
		// records always gets four entries, while favContacts gets only the filled ones. Example:
		// with slots 1 and 3 filled, favContacts holds indices 1 and 3 and records holds 1, 2, 3,
		// 4.
		for (int i = 1; i < 5; i++) {

			String[] items = (String[]) getFavTextView(i).getTag();
			if (items != null) {
				FavContactsBean contactsBean = new FavContactsBean();
				contactsBean.setIndex(i);
				contactsBean.setEnabled(true);
				contactsBean.setName(items[0]);
				// Only spaces are removed: "+1 555 0100" becomes "+15550100", while dashes or
				// brackets are kept.
				contactsBean.setNumber(items[1].replaceAll(" ", ""));
				records.add(ContactHelper.toContactItem(contactsBean));
				contactsBeans.add(contactsBean);
			} else {

				FavContactsBean contactsBean = new FavContactsBean();
				contactsBean.setIndex(i);
				contactsBean.setName(null);
				contactsBean.setEnabled(false);
				contactsBean.setNumber(null);
				records.add(ContactHelper.toContactItem(contactsBean));

			}

		}

		callNotify.setFavContacts(contactsBeans);
		callNotify.setEnabled(callSwitch.isChecked());

		// The four-entry record list is stored separately from the Notification object, through
		// PreferenceStore.
		PreferenceStore.getInstance(this).saveCallNotifications(this, records);
	}

	/**
	 * Returns null for any number outside 1 to 4.
	 */
	private TextView getFavTextView(int num) {

		switch (num) {
			case 1:
				return favContact1;

			case 2:
				return favContact2;

			case 3:
				return favContact3;

			case 4:
				return favContact4;
		}

		return null;
	}

	private ImageView getFavImageView(int num) {

		switch (num) {
			case 1:
				return favClear1;

			case 2:
				return favClear2;

			case 3:
				return favClear3;

			case 4:
				return favClear4;
		}

		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.relativeLayout1:
				requestContactPermission(1);
				break;

			case R.id.relativeLayout2:
				requestContactPermission(2);
				break;

			case R.id.relativeLayout3:
				requestContactPermission(3);
				break;

			case R.id.relativeLayout4:
				requestContactPermission(4);
				break;
			default:
				break;
		}
	}

	/**
	 * requestCode here is the slot number and becomes the picker's request code. Both
	 * READ_CONTACTS and READ_PHONE_STATE must be granted before the picker opens. Otherwise the
	 * slot is kept in pendingContactIndex and request 1011 is issued. When the system asks for a
	 * rationale, a dialog comes first, and cancelling it requests nothing.
	 */
	private void requestContactPermission(final int requestCode) {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			Intent contactPickerIntent = new Intent(
					Intent.ACTION_PICK,
					android.provider.ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactPickerIntent, requestCode);
		} else {

			final String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE};

			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.permission_title));
				builder.setMessage(getResources().getString(R.string.contact_permission_body));
				builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						ActivityCompat.requestPermissions((Activity) context, permissions, 1011);
						pendingContactIndex = requestCode;
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				// Skips showing the dialog once the activity is finishing.
				if (!isFinishing()) {
					builder.show();
				}
			} else {

				ActivityCompat.requestPermissions((Activity) context, permissions, 1011);
				pendingContactIndex = requestCode;

			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int permsRequestCode,
	                                       String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);

		if (permsRequestCode == 1011) {
			// Two results are expected because two permissions are requested, and both must be
			// granted; if either is denied, nothing happens and no toast is shown. If only one
			// result arrives, it decides alone, and an empty result array leads to the toast.
			if (grantResults.length > 1) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					Intent contactPickerIntent = new Intent(
							Intent.ACTION_PICK,
							android.provider.ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(contactPickerIntent, pendingContactIndex);
				}
			} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent contactPickerIntent = new Intent(
						Intent.ACTION_PICK,
						android.provider.ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactPickerIntent, pendingContactIndex);
			} else {
				makeCloveToast(context, "Please grant contacts permission to proceed", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onActivityResult(final int reqCode, int resultCode,
	                                final Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		// 1001 is the return from the notification-listener settings. The switch is set to the
		// actual access state, and its listener recolours it. Any other code is taken as a slot
		// number from the contact picker. A cancelled picker gives no intent, so
		// getContactFromIntent returns null and the slot is left unchanged.
		if (reqCode == 1001) {
			if (isNotificationListenerEnabled()) {
				notificationSwitch.setChecked(true);
			} else {
				notificationSwitch.setChecked(false);
			}
		} else {
			String[] names = getContactFromIntent(data);

			if (names != null) {


				if (!AppUtils.isEmptyString(names[0])) {
					String name = names[0];
					// Names longer than 50 characters are cut to their first 49; a 60-character
					// name keeps 49. The shortened name is written back into names so the tag
					// stores it too.
					if (name.length() > 50) {
						name = name.substring(0, 49);
						names[0] = name;
					}
				}

				if (reqCode == 1) {
					if (!AppUtils.isEmptyString(names[0]))
						favContact1.setText(names[0]);
					else
						favContact1.setText(names[1]);
					favContact1.setTag(names);
				} else if (reqCode == 2) {
					if (!AppUtils.isEmptyString(names[0]))
						favContact2.setText(names[0]);
					else
						favContact2.setText(names[1]);
					favContact2.setTag(names);
				} else if (reqCode == 3) {
					if (!AppUtils.isEmptyString(names[0]))
						favContact3.setText(names[0]);
					else
						favContact3.setText(names[1]);
					favContact3.setTag(names);
				} else if (reqCode == 4) {
					if (!AppUtils.isEmptyString(names[0]))
						favContact4.setText(names[0]);
					else
						favContact4.setText(names[1]);
					favContact4.setTag(names);
				}

				// Shows the clear icon. Its listener resets the slot like the one in
				// loadFavContacts but stays attached after use.
				getFavImageView(reqCode).setVisibility(View.VISIBLE);

				getFavImageView(reqCode).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getFavTextView(reqCode).setText(
								getString(R.string.none));

						getFavTextView(reqCode).setTag(null);

						getFavImageView(reqCode).setVisibility(View.INVISIBLE);
					}
				});
			}
		}
	}

	/**
	 * Turns the picked contact URI into {display name, first phone number}. It returns null when
	 * there is no intent, the contact has no phone number, or the phone query has no rows (caught
	 * as CursorIndexOutOfBoundsException). If the contact cursor itself is empty, it returns
	 * {null, null}.
	 */
	private String[] getContactFromIntent(final Intent data) {
		String number = null;
		String name = null;
		if (data != null) {
			Uri uri = data.getData();

			Cursor cursor = managedQuery(uri, null, null, null, null);
			if (cursor.moveToFirst()) {
				// Despite its name, cNumber holds the contact's _ID, used below as the CONTACT_ID
				// filter on the phone table.
				String cNumber = cursor.getString(cursor
						.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
				String hasNumber = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

				if (hasNumber.equalsIgnoreCase("1")) {
					Cursor phones = null;
					try {
						phones = getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?", new String[]{cNumber}, null);
						// Only the first matching phone row is used, so a contact with several
						// numbers yields just one.
						phones.moveToFirst();
						number = phones
								.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						System.out.println("number is:" + number);
					} catch (final CursorIndexOutOfBoundsException e) {

						e.printStackTrace();
						return null;
					} finally {
						if (phones != null) {
							phones.close();
						}
					}
				} else {
					return null;
				}
				name = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			}

			return new String[]{name, number};
		}
		return null;
	}

	/**
	 * Looks for this app's package name as a substring of the secure setting that lists enabled
	 * notification listeners; a missing setting or any exception gives false.
	 */
	public boolean isNotificationListenerEnabled() {
		try {
			String pkgName = getApplication().getPackageName();
			final String flat = Settings.Secure.getString(getContentResolver(),
					"enabled_notification_listeners");
			return (flat != null && flat.contains(pkgName)) ? true : false;
		} catch (Exception e) {
			return false;
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		userChanged = false;
	}

}
