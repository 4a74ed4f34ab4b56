/*
 * Runs as a background IntentService that reads the device owner's profile and the full contact
 * list from the contacts provider, then stores both in the UserSession singleton. On Android O and
 * later, onCreate first promotes the service to the foreground with a notification. Each handled
 * intent calls loadProfile, which reduces the profile data rows to one PhoneOwnerInfo, and then
 * calls AppUtils.loadContacts. ContactDataColumns supplies the projection and the positional
 * indexes that loadProfile reads.
 */
package lanvivel.commons.commonsplash;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Profile;

import java.util.ArrayList;

import unnamed.R;
import unnamed.AppUtils;
import unnamed.ContactItem;
import unnamed.PhoneOwnerInfo;
import unnamed.UserSession;

public class CloveContactLoaderIntentService extends IntentService {
	
	public CloveContactLoaderIntentService() {
		super(CloveContactLoaderIntentService.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// On API 26 and up, a low-importance channel is registered before the notification that
		// uses its id is built. startForeground then shows that notification with id 1 while the
		// service runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String NOTIFICATION_CHANNEL_ID = "id_notification_channel";
			NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.titan_notification_fg_msg), NotificationManager.IMPORTANCE_LOW);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);

			Notification.Builder notificationBuilder;
			notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
					.setContentTitle(getString(R.string.app_name))
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_titanconnected))
					.setSmallIcon(R.drawable.notificat)
					.setContentText(getString(R.string.titan_notification_fg_msg))
					.setAutoCancel(true);

			startForeground(1, notificationBuilder.build());
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent ends the call with nothing loaded, so UserSession keeps whatever owner
		// info and entries it held before.
		if(intent == null)
			return;
		// The owner profile is stored before the contact list, and both writes happen on the
		// IntentService worker thread.
		loadProfile();
		ArrayList<ContactItem> entries = AppUtils.loadContacts(getApplicationContext());
		UserSession.getInstance().setEntries(entries);
	}
	
	public void loadProfile(){
  		//Uri Profile.CONTENT_URI
  		//A generic Uri used to obtain a directory of raw contact entries, each containing data associated with the user's profile entry.
  		//To access inner entry details of the Uri, append Data.CONTENT_DIRECTORY as a path segment, optionally followed by an _ID of the Data row.
      	Uri dataUri = Uri.withAppendedPath(Profile.CONTENT_URI, Contacts.Data.CONTENT_DIRECTORY);
  		//Now we query on dataUri. Columns of interest are in ContactDataColumns
      	String selection = ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE+"=? OR " + ContactsContract.Data.MIMETYPE+"=? OR " + ContactsContract.Data.MIMETYPE+"=?";
      	String[] selectionArgs = {Email.CONTENT_ITEM_TYPE, StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Photo.CONTENT_ITEM_TYPE};
  		// Primary rows sort first, and each field below keeps its first non-empty value, so a
  		// primary email or phone wins over other rows of the same kind.
  		String sortOrder =  Data.IS_PRIMARY + " DESC";
  		Cursor cursor =  getApplicationContext().getContentResolver().query(dataUri, ContactDataColumns.projection, selection, selectionArgs, sortOrder);
  		String contactName = null;
  		String phoneNumber = null;
  		String email = null;
  		String photo = null;
  		Uri photoUri = null;
  		// Each row fills at most one field, chosen by its MIME type. A row whose read or trim
  		// throws, such as one with a null column value, is logged and skipped without stopping the
  		// loop.
  		while(cursor.moveToNext()){
  			try{
  				String mimeType = cursor.getString(ContactDataColumns.MIMETYPE);
  				if(mimeType.equals(Email.CONTENT_ITEM_TYPE)){
  					if(email == null || email.equals(""))
  						email = cursor.getString(ContactDataColumns.DATA1).trim();
  				}else if(mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)){
  					// For a structured-name row, DATA2 and DATA3 are the given and family names,
  					// joined by a space; for example, 'Ana' and 'Ruiz' give 'Ana Ruiz'.
  					if(contactName == null || contactName.equals(""))
  						contactName = cursor.getString(ContactDataColumns.DATA2).trim() + " " + cursor.getString(ContactDataColumns.DATA3).trim();
  				}else if(mimeType.equals(Phone.CONTENT_ITEM_TYPE)){
  					if(phoneNumber == null || phoneNumber.equals(""))
  						phoneNumber = cursor.getString(ContactDataColumns.COLUMN_PHONE_NUMBER).trim();
  				}else if(mimeType.equals(Photo.CONTENT_ITEM_TYPE)){
  					if(photo == null || photo.equals(""))
  						photo = cursor.getString(ContactDataColumns.COLUMN_PHOTO_URL).trim();
  				}
  			}catch(Exception ex){
  				ex.printStackTrace();
  			}
  		}
  		cursor.close();			
  		// An absent or empty photo string leaves photoUri null; only a non-empty value is parsed
  		// into a Uri.
  		if(photo!=null && !photo.equals(""))
	  		photoUri  = Uri.parse(photo);
  		PhoneOwnerInfo phoneOwner = new PhoneOwnerInfo(contactName, phoneNumber, email, photoUri);
		UserSession.getInstance().setOwnerInfo(phoneOwner);
  	}
	
	/**
	 * Indexes here are positions in projection, not column names. DATA3 is 2 and DATA2 is 3
	 * because projection lists Data.DATA3 before Data.DATA2. The phone number is read from the
	 * second Data.DATA1 at 4, the photo from Data.PHOTO_URI at 6, and the MIME type from 7.
	 */
	interface ContactDataColumns {
    	String[] projection = { Data.DATA1, Data.IS_PRIMARY, Data.DATA3, Data.DATA2, Data.DATA1, Data.IS_PRIMARY, Data.PHOTO_URI, Data.MIMETYPE};
    	public static final int DATA1 = 0;
    	public static final int DATA3 = 2;
    	public static final int DATA2 = 3;
    	public static final int COLUMN_PHONE_NUMBER =  4; 
    	public static final int COLUMN_PHOTO_URL =  6;
    	public static final int MIMETYPE =  7;
  
	}

}
