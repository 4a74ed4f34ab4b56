/*
 * Static helpers for the app's Android code: parsing with fallback values, building and guarding
 * dialogs, reading contacts and contact photos, formatting dates and times, converting weekday
 * selections, sharing text, starting services and logging analytics events. Several weekday
 * helpers fit together. bitmaskToDays turns a bit field into day indexes 0–6. daysToLetters and
 * parseDayString convert between such indexes and a seven-character letter mask.
 * highlightSelectedDays and buildRepeatLabel render the indexes as coloured text. The dialog
 * helpers follow one pattern: they show a dialog only while the activity is not finishing, and
 * they check the same condition again before dismissing. Apart from one static Gson instance, the
 * helpers keep no state; saved flags are read and written through PreferenceUtils.
 */
package unnamed;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.commonsplash.CloveContactLoaderIntentService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.google.gson.Gson;
import android.support.v4.app.ActivityCompat;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Utility class for commonly used  methods
 *
 */
public class AppUtils {


    private static final String TAG = "rd";

    private static Gson helper =  new Gson();

    /**
     * is string empty ( null or length == 0)
     */
    public static boolean isEmptyString(String string) {
        return string == null || string.length() == 0;
    }

    public static boolean isEmptyList(List list) {
        return list == null || list.size() == 0;
    }

    /** Whether the activity is still running: neither finishing nor destroyed. */
    public static boolean isActivityRunning(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * safe method for parsing Integer
     */
    public static int parseIntOrDefault(String str, int defValue) {

        // A null string gives the default straight away. Any text that Integer.parseInt rejects
        // also gives the default, for example "12a", " 5" (no trimming) or a value beyond the int
        // range.
        if (str == null) {
            return defValue;
        }

        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            return defValue;
        }
    }

    public static long parseLongOrDefault(String str, long defValue) {

        // Works like parseIntOrDefault, but the range is long: a digit string too long for 64 bits
        // falls back to defValue.
        if (str == null) {
            return defValue;
        }

        try {
            return Long.parseLong(str);
        } catch (NumberFormatException nfe) {
            return defValue;
        }
    }



    public static Boolean parseBooleanOrDefault(String str, Boolean defValue) {

        // Only null reaches defValue. Boolean.parseBoolean does not throw; it returns true for
        // "true" in any letter case and false for every other string.
        if (str == null) {return defValue;}

        try {
            return Boolean.parseBoolean(str);
        } catch (NumberFormatException nfe) {
            return defValue;
        }
    }

    public static void setHtmlText(TextView textView, String htmlText) {
        // Html.fromHtml turns the markup into styled spans, so tags such as <b> are rendered
        // rather than shown as text.
        textView.setText(Html.fromHtml(htmlText));
    }


    /**
     * Method to Crop Bitmap to Circle.
     * @param bitmap
     * @return
     */
    public static Bitmap cropToCircle(Bitmap bitmap) {

        Bitmap output;

        // The output is a square whose side is the shorter edge. A 200x100 source gives a 100x100
        // result.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);

        int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        float r = 0;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            // Integer division happens before the value is widened to float, so an odd side of 101
            // gives a radius of 50.0, not 50.5.
            r = bitmap.getHeight() / 2;
        } else {
            r = bitmap.getWidth() / 2;
        }

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        // An opaque circle centred at (r, r) marks the pixels to keep. The paint colour only needs
        // to be opaque, because SRC_IN keeps the source alpha wherever the circle was drawn.
        canvas.drawCircle(r, r, r, paint);

        // SRC_IN keeps bitmap pixels only where the destination already has the circle, and leaves
        // the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source and destination rects are identical, so the bitmap is copied 1:1 from the
        // top-left. For a 200x100 source, only the leftmost 100 columns fall inside the output.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Method to check play services.
     * @param context
     * @return
     */
    public static boolean checkPlayServices(final Activity context) {

        final Activity activity = (Activity) context;

        final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 2404;
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        final int status = googleApi.isGooglePlayServicesAvailable(context);
        // A status of 0 is ConnectionResult.SUCCESS. Any other value means Play services cannot be
        // used yet, and the method returns false after trying to show a dialog.
        if (status != 0) {
            // A user-resolvable status gets a dialog that can lead to fixing the problem. The
            // request code comes back to the activity's onActivityResult once that flow finishes.
            if (googleApi.isUserResolvableError(status)) {

                Dialog errorDialog = googleApi.getErrorDialog(context, status, REQUEST_CODE_RECOVER_PLAY_SERVICES,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (activity != null) {
                                    activity.finish();
                                }

                            }
                        });

                // The activity is finished on dismiss as well as on cancel, so it ends however the
                // dialog closes.
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });

                // Showing a dialog for a finishing activity would fail because its window is going
                // away, so the dialog is skipped in that case.
                if (activity != null && !activity.isFinishing()) {
                    errorDialog.show();
                }

            } else {

                Dialog errorDialog = googleApi.getErrorDialog(context, status, REQUEST_CODE_RECOVER_PLAY_SERVICES,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (activity != null) {
                                    activity.finish();
                                }

                            }
                        });

                // For a status that cannot be resolved, getErrorDialog may return null. The method
                // then returns false without showing anything.
                if (errorDialog == null) {
                    return false;
                }

                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });

                if (activity != null && !activity.isFinishing()) {
                    errorDialog.show();
                }
            }

            // Both branches land here. Callers should treat false as "stop", because the activity
            // may already be closing.
            return false;
        }

        return true;
    }

    /**
     * To show rounded ok dialog
     *
     * @param context
     * @param title
     * @param message
     */
    public static void showOkDialog(final Context context, String title, String message) {

        // Uses the shared custom theme and layout. The window background is replaced so the
        // gradient shows behind the rounded content.
        final Dialog d = new Dialog(context, R.style.CloveDialogThemeTransparent);
        d.setContentView(R.layout.clove_ok_dialog_layout);

        d.setCancelable(true);
        d.getWindow().setBackgroundDrawableResource(R.drawable.clove_background_gradient);
        TextView titleTextView = (TextView) d.findViewById(R.id.clove_dialog_title_tv);

        TextView messageTextView = (TextView) d.findViewById(R.id.clove_dialog_message_tv);
        Button okButton = (Button) d.findViewById(R.id.clove_dialog_ok_button);
        titleTextView.setText(title);
        messageTextView.setText(message);
        okButton.setText(context.getString(R.string.ok));

        // The context must be an Activity: the click handler casts it and finishes it, so closing
        // this dialog also ends the screen. Any other Context type throws ClassCastException here.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (d != null) {
                    d.dismiss();
                    ((Activity) context).finish();
                }

            }
        });

        // Back still cancels the dialog because it is cancelable, but taps outside do not.
        // Cancelling this way does not finish the activity; only the OK button does.
        d.setCanceledOnTouchOutside(false);

        d.show();
    }




    /**
     * To load contacts list from ContactsContract phone entries
     *
     * @param context
     * @return
     */
    public static ArrayList<ContactItem> loadContacts(Context context) {

        ArrayList<ContactItem> contactsList = new ArrayList<>();
        long sno = 0;
        ContentResolver cr = context.getContentResolver();
        // Returns every phone row in ContactsContract, sorted ascending by display name. A contact
        // with several numbers yields several rows.
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        while (cursor.moveToNext()) {
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            // sno is incremented for every row, including rows dropped below. The serial numbers
            // in the list can therefore have gaps.
            ContactItem item = new ContactItem(id, name, number, sno++);
            // Duplicate detection relies on ContactItem.equals. The contains check scans the whole
            // list, so each row costs time in proportion to the items already kept.
            if (!contactsList.contains(item)) {
                contactsList.add(item);
            }

        }

        cursor.close();

        return contactsList;
    }

    /**
     * To load contact photo.
     *
     * @param context
     * @param imageView
     * @param uri
     */
    public static void loadContactPhoto(Context context, ImageView imageView, Uri uri) {

        // The placeholder is set first, so the view shows something even when the query returns
        // null and the method exits early.
        imageView.setImageResource(R.drawable.contact_pic);

        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},null,null,null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                // A row whose photo blob is null leaves the square placeholder set earlier. Only
                // the no-row and exception paths switch to the circular placeholder.
                if (data != null) {
                    InputStream input = new ByteArrayInputStream(data);
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    imageView.setImageBitmap(cropToCircle(bitmap));
                }
            } else {
                // With no matching row, the circular version of the placeholder is shown.
                imageView.setImageBitmap(cropToCircle(BitmapFactory.decodeResource(context.getResources(), R.drawable.contact_pic)));
            }

        } catch (Exception e) {
            // An undecodable blob makes decodeStream return null, and cropToCircle then throws on
            // the null bitmap. That ends up here and shows the circular placeholder.
            imageView.setImageBitmap(cropToCircle(BitmapFactory.decodeResource(context.getResources(), R.drawable.contact_pic)));
        } finally {
            cursor.close();
        }


    }

    public static void showToast(Context context, String message) {
        try {
            // Any exception from building or showing the toast is swallowed, so callers can call
            // this from any state without a guard.
            CloveBaseActivity.makeCloveToast(context, message, Toast.LENGTH_LONG).show();
        }catch (Exception e){}

    }

    /**
     * Start contact loader service
     *
     * @param context
     */
    public static void startContactLoaderService(Context context) {
        Intent cloveContactLoaderIntent = new Intent(context, CloveContactLoaderIntentService.class);
        // From Android O, background apps must use startForegroundService. The started service
        // must then call startForeground soon after, or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(cloveContactLoaderIntent);
        } else {
            context.startService(cloveContactLoaderIntent);
        }
    }

    /**
     * Get current date time
     *
     * @return
     */
    public static String currentDateTime() {
        String dateFormat = "dd-MMM, HH:mm";
        // Gives day, short month name and 24-hour time, for example "05-Mar, 14:07", in the device
        // locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        Calendar c = Calendar.getInstance();
        String localTime = sdf.format(c.getTime());
        return localTime;
    }


    /**
     * Format date to yyyy-MM-dd
     */
    public static String formatDate(int year, int month, int dayOfMonth) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // month is zero-based, as in Calendar and DatePicker callbacks. Month 0 and day 5 give
        // "-01-05" after the year; days and months below 10 are zero-padded by hand.
        month = month + 1;
        return year + "-" + ((month < 10) ? "0" + month : month + "") + "-" +
                ((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth + "");
    }


    /**
     * Convert dip to pixels
     */
    public static int dpToPixels(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // DENSITY_DEFAULT is 160 dpi. On a 480 dpi screen, 10 dp becomes round(10 * 3.0) = 30 px.
        return Math.round(dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public static boolean handleVendorRestrictions(AppCompatActivity activity) {
        String manufacturer = android.os.Build.MANUFACTURER;
        // The manufacturer string is compared case-insensitively against four fixed vendor names.
        if (manufacturer.equalsIgnoreCase("Xiaomi")
                || manufacturer.equalsIgnoreCase("HUAWEI")
                || manufacturer.equalsIgnoreCase("Meizu")
                || manufacturer.equalsIgnoreCase("OPPO")
        ) {
            XiaomiPermissionDialog dialog = new XiaomiPermissionDialog();
            dialog.show(activity.getSupportFragmentManager(), XiaomiPermissionDialog.class.getSimpleName());
            // False tells the caller that a permission dialog was shown and the normal flow should
            // wait. True means no vendor-specific step is needed.
            return false;
        }
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // The network must be both available and connected. A network that is still connecting
        // counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
    }

    public static boolean shouldCheckSoftwareUpdate(Context context) {
        Boolean checkSoftwareUpdate = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.SOFTWARE_UPDATE_CHECK, false);
        // A saved flag forces one check. It is reset to false straight away, so the forced check
        // happens only once per time the flag is set.
        if (checkSoftwareUpdate) {
            PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.SOFTWARE_UPDATE_CHECK, false);
            return true;
        }
        // Without the flag, the decision rests on the stored millisecond time at which the update
        // prompt was last shown. This method reads that value but never writes it.
        String value = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.APP_UPDATE_SHOWN_TIME, "");
        try {
            if (!AppUtils.isEmptyString(value)) {
                Date prevDate = new Date(Long.parseLong(value));
                Date currDate = new Date();
                long diff = currDate.getTime() - prevDate.getTime();
                // The elapsed milliseconds are divided by 86,400,000 and truncated to whole days.
                // Eight days gives 8 >= 7, so true; six days and 23 hours gives 6, so false.
                if (diff / (24 * 60 * 60 * 1000) >= 7) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // No stored time, or a value that is not a number, counts as due, so the check runs.
        return true;
    }


    public static boolean isValidPhoneNumber(String phoneNumber) {
        try {

            // Removes '+', any whitespace and '-' before validating. "+12 34-56" becomes "123456".
            // The input must not be null, because contains throws before the try can help.
            if (phoneNumber.contains("+")) {
                phoneNumber = phoneNumber.replace("+", "");
            }
            if (phoneNumber.contains(" ")) {
                phoneNumber = phoneNumber.replaceAll("\\s+", "");
            }
            if (phoneNumber.contains("-")) {
                phoneNumber = phoneNumber.replaceAll("-", "");
            }

            // At least six characters must remain after stripping. "12 34 5" becomes "12345" and
            // fails here.
            if (phoneNumber.length() < 6) {
                return false;
            }

            // Parsing as long rejects any remaining non-digit and any string of more than 19
            // digits (beyond the long range), and both give false.
            Long.parseLong(phoneNumber);
            return true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static String resolveValue(String firstName, String givenName, String defName) {
        // Colons are stripped from givenName even when it ends up unused. ("", "A:B", "x") returns
        // "AB".
        if (givenName != null) {
            givenName = givenName.replaceAll(":", "");
        }
        // A non-empty firstName always wins. Only null or "" falls back, to givenName and then to
        // defName.
        if (isEmptyString(firstName)) {
            if (givenName != null) {
                firstName = givenName;
            } else {
                firstName = defName;
            }
        }
        return firstName;
    }

    public static void launchSetupIfFirstRun(Context context) {

        Boolean isSettingsPresent = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.APP_USER_SETTINGS, false);

        // The settings flag counts as absent until it is saved as true, so this fetch runs on
        // every call until then.
        if (!isSettingsPresent) {
            BandSettingsManager.fetchBandSettings(context);
        }
    }

    /**
     * Method to fade alpha for the given view.
     *
     * @param target   - target View
     * @param from     - fade from alpha value i.e.(Original alpha)
     * @param to       - fade to alpha value
     * @param duration - duration
     */
    public static void fadeAlpha(View target, float from, float to, long duration) {
        // The view is made visible first so that a fade-in from alpha 0 can be seen. After fading
        // to 0 it stays VISIBLE, just transparent.
        target.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, View.ALPHA, from, to);
        objectAnimator.setDuration(duration);
        objectAnimator.start();
    }

    public static PendingIntent createDashboardIntent(Context context) {
        Intent intent = new Intent("DashboardMicroTest");
        // The implicit action string must match an activity's intent filter. NEW_TASK lets it
        // start from a service context, and CLEAR_TOP reuses an existing copy of that screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls return the same
        // PendingIntent with its extras updated, not a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }


    /**
     * On Android O and above, moves the service to the foreground with a persistent notification.
     *
     * @param service
     */
    public static void startForegroundNotification(Service service) {

        // Below Android O nothing happens, and the service stays in the background without a
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            String channelId = "id_notification_channel";

            NotificationManager mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

            // Creating a channel that already exists does not add a duplicate, so calling this on
            // every service start is harmless. IMPORTANCE_LOW posts without sound.
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    service.getString(R.string.titan_notification_fg_msg), importance);

            mNotificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new Notification.Builder(service, channelId)
                    .setContentTitle(service.getString(R.string.app_name))
                    .setLargeIcon(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_launcher_titanconnected))
                    .setSmallIcon(R.drawable.notificat)
                    .setContentIntent(createDashboardIntent(service))
                    .setContentText(service.getString(R.string.titan_notification_fg_msg))
                    .setAutoCancel(true).build();

            // Id 1 is fixed, so every service that uses this helper replaces the same notification
            // slot.
            service.startForeground(1, notification);
        }
    }

    public static void ignoreCallback(AnalyticsEvent analyticsEvent, String category, String result, String permissionScreen) {

    }

    public static String formatCurrentTimestamp() {
        Calendar c = Calendar.getInstance();
        String dateFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String localTime = sdf.format(c.getTime());
        String apDate = "hh:mm aaa";
        // The result puts the 12-hour time first, then the date, in the form "hh:mm am/pm,
        // dd-MMM-yyyy", all in the device time zone.
        CharSequence apiDate = DateFormat.format(apDate, Calendar.getInstance().getTime());

        return apiDate + ", " + localTime;
    }

    public static String formatIsoDate(Date date) {
        String dateStr = "yyyy-MM-dd";
        // Uses the default time zone and locale, so the calendar day is the one the device sees.
        SimpleDateFormat formatter = new SimpleDateFormat(dateStr);
        return formatter.format(date);
    }

    public static void logEvent(String eventName, EventBuilder eventBuilder) {
        // Analytics failures, including building the event, are swallowed so logging can never
        // break the caller.
        try {
            AnalyticsManager.getInstance().getAnalytics()
                    .logEvent(eventName, eventBuilder.build());
        } catch (Exception e) {
        }
    }

    public static void scrollToBottom(ScrollView scrollView) {
        // Animates the scrollY property by reflection up to getMaxScrollAmount over 800 ms,
        // starting from the current position.
        ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(scrollView, "scrollY", scrollView.getMaxScrollAmount());

        AnimatorSet scrollAnimatorSet = new AnimatorSet();

        scrollAnimatorSet.play(scrollAnimator);

        scrollAnimatorSet.setDuration(800);
        scrollAnimatorSet.start();
    }

    public static void showMessageDialog(final Activity activity, String message, String okBtnTxt) {
        final AlertDialog alertDialog;
        AlertDialog.Builder adb;
        //get dialog view...
        View dialogView = View.inflate(activity, R.layout.alert_dialog_micromotor, null);
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.messageTextView);

        messageTextView.setText(message);

        adb = new AlertDialog.Builder(activity);
        adb.setView(dialogView);

        // When the activity is finishing, the dialog is never shown and its reference stays null.
        // The listeners below check for that before dismissing.
        if (!activity.isFinishing()) {
            alertDialog = adb.show();
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        } else {
            alertDialog = null;
        }

        // Both the cross icon and the OK button only dismiss; neither runs any other action.
        ImageView cross = (ImageView) dialogView.findViewById(R.id.crossImageView);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing after the activity starts finishing, or dismissing a dialog that is
                // not showing, is skipped to avoid window errors.
                if (!activity.isFinishing() && alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        Button okButton = (Button) dialogView.findViewById(R.id.okButton);
        okButton.setText(okBtnTxt);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!activity.isFinishing() && alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    public static AlertDialog showAlertDialog(final Activity activity, String message, String okBtnTxt, String cancelBtnText, View.OnClickListener onClickListener, boolean showCancel) {
        final AlertDialog alertDialog;
        AlertDialog.Builder adb;
        //get dialog view...
        View dialogView = View.inflate(activity, R.layout.alert_dialog_micromotor, null);

        String cortexType = (String) PreferenceUtils.getValue(activity, CloveCommonPreferenceKey.CONNECTED_DEVICE, "");
        // Compares the saved connected-device value with the SS01 model name, ignoring case. On a
        // match, the layout's low-battery image is shown.
        if (cortexType.equalsIgnoreCase(DeviceModel2.SS01.toString())) {
            ((ImageView) dialogView.findViewById(R.id.lowBatteryImageView)).setVisibility(View.VISIBLE);
        }

        TextView messageTextView = (TextView) dialogView.findViewById(R.id.messageTextView);

        messageTextView.setText(message);

        adb = new AlertDialog.Builder(activity);
        adb.setView(dialogView);

        // Returns null when the activity is null or finishing. Callers must null-check the
        // returned dialog.
        if (activity == null || activity.isFinishing()) {
            alertDialog = null;

        } else {
            alertDialog = adb.show();
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        ImageView cross = (ImageView) dialogView.findViewById(R.id.crossImageView);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null && !activity.isFinishing() && alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        Button okButton = (Button) dialogView.findViewById(R.id.okButton);
        okButton.setText(okBtnTxt);

        // A caller-supplied listener replaces the default dismiss. That listener then has to
        // dismiss the returned dialog itself.
        if (onClickListener != null){
            okButton.setOnClickListener(onClickListener);
        }else{
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activity != null && !activity.isFinishing() && alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            });
        }

        Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
        cancelButton.setText(cancelBtnText);

        // The cancel button always gets its text and dismiss listener; showCancel only controls
        // whether it is visible.
        if (showCancel) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null && !activity.isFinishing() && alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        // Returns the shown dialog so callers can dismiss it later, for example from their own OK
        // listener.
        return alertDialog;
    }

    public static AlertDialog showInvalidOtpDialog(final Activity activity, String message, String okBtnTxt) {
        final AlertDialog alertDialog;
        AlertDialog.Builder adb;
        //get dialog view...
        View dialogView = View.inflate(activity, R.layout.alert_dialog_invalid_otp_micromotor, null);
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.messageTextView);

        messageTextView.setText(message);

        adb = new AlertDialog.Builder(activity);
        adb.setView(dialogView);

        // Same flow as showMessageDialog, but with the invalid-OTP layout; it also returns the
        // dialog, or null when the activity is finishing.
        if (!activity.isFinishing()) {
            alertDialog = adb.show();
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        } else {
            alertDialog = null;
        }

        ImageView cross = (ImageView) dialogView.findViewById(R.id.crossImageView);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!activity.isFinishing() && alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        Button okButton = (Button) dialogView.findViewById(R.id.okButton);
        okButton.setText(okBtnTxt);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!activity.isFinishing() && alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        // Null means the dialog was never shown.
        return alertDialog;
    }

    public static ProgressDialog createProgressDialog(Context context, String progressMessage) {

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(progressMessage);
        return progressDialog;
    }

    public static ProgressDialog showProgressDialog(Activity activity, String progressMessage) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(progressMessage);
        // The dialog is created and returned even when it is not shown, so callers always get an
        // object to pass to dismissProgressDialog.
        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }
        return progressDialog;
    }

    public static void dismissProgressDialog(ProgressDialog progressDialog, Activity activity) {
        // Dismisses only while the dialog is showing and the activity is alive. Otherwise the call
        // does nothing, which avoids window-leak errors.
        if (progressDialog != null && activity != null && !activity.isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static String toTotalMinutes(String hours, String minutes){
        // "2" hours and "30" minutes give 150. Either string being non-numeric throws
        // NumberFormatException, and both branches below give the same total.
        int totalMinutes = Integer.valueOf(hours)*60;
        int min = Integer.valueOf(minutes);
        if (min == 0){
            return String.valueOf(totalMinutes);
        }else{
            return String.valueOf(totalMinutes+min);
        }
    }

    public static void requestBluetoothEnable(Activity activity, int code) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's answer arrives in the activity's onActivityResult under the same code.
        activity.startActivityForResult(enableBtIntent, code);
    }

    public static Spannable highlightSelectedDays(List<Integer> selectedDays){
        String str = "S M T W T F S";
        Spanned spannable = new SpannableString(str);
        for(Integer index: selectedDays){
            // The letters sit at even offsets in "S M T W T F S", so day index 3 colours offset 6
            // ("W"). Indexes outside 0–6 make setSpan throw.
            int i = index*2;
            ((Spannable) spannable).setSpan(new ForegroundColorSpan(Color.parseColor("#748197")), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return (Spannable)spannable;
    }

    public static Spannable buildRepeatLabel(List<Integer> selectedDays){
        Spannable spannable;
        // Exactly seven entries are treated as every day, and the whole eight-letter word
        // "Everyday" is coloured. Any other count highlights individual letters.
        if(selectedDays.size() == 7) {
            spannable = new SpannableString("Everyday");
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#748197")), 0 , 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            spannable = highlightSelectedDays(selectedDays);
        }
        return spannable;
    }

    public static String daysToLetters(List<Integer> selectedDays){
        String daysOfWeek = "-------";
        // Seven entries return the full mask "SMTWTFS" without looking at their values.
        if(selectedDays.size() == 7){
            daysOfWeek = "SMTWTFS";
            return daysOfWeek;
        }else{
            StringBuilder sb = new StringBuilder("-------");
            for(int i : selectedDays) {
                // Each index 0–6 replaces the dash at its own position with that day's letter. [1,
                // 3] gives "-M-W---". Other values leave the mask unchanged.
                switch (i) {
                    case 0:
                        sb = sb.replace(i, i+1, "S");
                        break;
                    case 1:
                        sb = sb.replace(i, i+1, "M");
                        break;
                    case 2:
                        sb = sb.replace(i, i+1, "T");
                        break;
                    case 3:
                        sb = sb.replace(i, i+1, "W");
                        break;
                    case 4:
                        sb = sb.replace(i, i+1, "T");
                        break;
                    case 5:
                        sb = sb.replace(i, i+1, "F");
                        break;
                    case 6:
                        sb = sb.replace(i, i+1, "S");
                        break;
                }
                daysOfWeek = String.valueOf(sb);
            }
        }
        return daysOfWeek;
    }

    public static List<Integer> bitmaskToDays(int bitMask){
        List<Integer> arrayList = new ArrayList<>();
        //bit 0 is skipped
        for(int i =1; i<8; i++){
            // Bits 1 to 7 map to day 7 - i, so the list runs from day 6 down to day 0. A mask of
            // 130 (bits 1 and 7) gives [6, 0].
            if(((bitMask >> i) & 1) == 1){
                arrayList.add(7 - i);
            }
        }
        return arrayList;
    }

    public static String formatTime(int hours, int minutes){
        String strHours;
        String amPm;
        // Hours 12 to 23 are PM: 12 stays "12", and 13 gives "01".
        if(hours>=12){
            if(hours==12){
                strHours = "12";
            }else{
                strHours = String.format("%02d", hours - 12);
            }
            amPm = "PM";
        }else{
            // Hour 0 becomes "12 AM". Hours 1 to 11 are zero-padded, so 9 gives "09".
            if(hours==0){
                strHours = "12";
            }else{
                strHours = String.format("%02d", hours);
            }
            amPm = "AM";
        }
        // The result is always "hh:mm AM/PM". Hours 13 and minutes 5 give "01:05 PM".
        String strMinutes = String.format("%02d", minutes);

        return strHours + ":" + strMinutes + " " + amPm;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only the exception matters: a missing package throws NameNotFoundException, and a
            // successful lookup means the package is installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static List<String> extractUrls(String input)
    {
        List<String> result = new ArrayList<String>();

        String regex = "((?:http|https)://(?:[\\w_-]+(?:(?:\\.[\\w_-]+)+))(?:[\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-]))";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);

        // Collects every non-overlapping match in order. Text with no URL gives an empty list.
        while (matcher.find())
            result.add(input.substring(matcher.start(0), matcher.end(0)));

        return result;
    }


    public static void shareToWhatsApp(final Context context, String mobile, String message, ScreenOrigin source) {
        if(isPackageInstalled(context, "com.whatsapp")){
            List<String> urls = extractUrls(message);
            // The message must contain at least one URL: with none, get(0) throws
            // IndexOutOfBoundsException. Every occurrence of that first URL gets "?s=w" appended
            // by the replace below.
            String urlToReplace = urls.get(0);
            String urlWithParam = urlToReplace.concat("?s=w");
            message = message.replace(urlToReplace,urlWithParam);
            // Spaces and '+' are removed so the number can be used as the recipient id in the
            // default branch.
            mobile = mobile.replace(" ", "").replace("+","");
            LogUtil.log("msg",message);
            // For the multi-share and onboarding sources, the text goes to the messaging app with
            // no recipient, and the user picks one there. Every other source targets the given
            // number.
            switch (source){
                case GENERIC_SHARE_MULTIPLE:
                case ONBOARDING:
                    Intent intent2 = new Intent(Intent.ACTION_SEND);
                    intent2.setType("text/plain");
                    intent2.putExtra(Intent.EXTRA_TEXT, message);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent2.setPackage("com.whatsapp");
                    context.startActivity(intent2);
                    break;

                default:
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // The recipient is passed as an extra built from the cleaned number and the
                    // fixed suffix.
                    intent.putExtra("jid", mobile+"@s.whatsapp.net");
                    intent.setPackage("com.whatsapp");
                    context.startActivity(intent);
                    break;
            }
        }else{
            // When the package is missing, the user only sees a toast and nothing is sent.
            AppUtils.showToast(context, "Whats App is not installed");
            switch (source){
                default:
                    break;
            }
        }
    }

    public static String formatUtcTimestamp(String utcDateStr){
        String date ="";
        try {
            SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // The input is read as UTC in the form yyyy-MM-dd'T'HH:mm:ss with no zone suffix, and
            // is shown in the device zone. In a UTC+05:30 zone, T10:00:00 displays as 03:30 PM.
            apiDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date dateObj = apiDateFormat.parse(utcDateStr);

            SimpleDateFormat apDate = new SimpleDateFormat("dd-MMM, hh:mm a");
            apDate.setTimeZone(TimeZone.getTimeZone(getDeviceTimeZoneId()));
            date = apDate.format(dateObj);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // An input that does not parse leaves the empty string, so callers get "" rather than an
        // exception.
        return date;
    }

    public static String getDeviceTimeZoneId(){
        // A new Calendar takes the default time zone, so this returns the device zone's ID.
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        System.out.println(tz.getDisplayName());
        return tz.getID();
    }

    public static List<Integer> parseDayString(String repeat){
        List<Integer> integers = new ArrayList<>();
        // Only a seven-character mask is read; null, empty or any other length gives an empty
        // list.
        if(!isEmptyString(repeat) && repeat.length()==7){
            for(int i=0; i<repeat.length(); i++){
                // Each non-dash position becomes its index, which reverses daysToLetters:
                // "-M-W---" gives [1, 3].
                if(!repeat.substring(i,i+1).equalsIgnoreCase("-")){
                    integers.add(i);
                }
            }
        }
        return integers;
    }

    public static File copyAssetToStorage(String FILE_NAME, Context context) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(FILE_NAME);
            // The copy goes straight into the root of external storage under the asset's own name,
            // replacing any file already there.
            String fullPath = "" + Environment.getExternalStorageDirectory().getAbsolutePath();
            File createdFile = new File(fullPath, FILE_NAME);
            // FileOutputStream creates or truncates the file before any bytes are copied.
            out = new FileOutputStream(createdFile);
            copyStream(in, out);
            in.close();
            out.flush();
            out.close();
            // Returns the written file only after the stream is flushed and closed.
            return createdFile;
        } catch (IOException e) {
            // Any I/O failure, including a missing asset, returns null instead of throwing.
            return  null;
        } finally {
            // The finally block closes both streams on every path. Closing a stream that is
            // already closed has no effect.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Used for cleanup, where a failed close must not hide the real result or throw a second
     * error.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // Copies in 1 KB chunks until read returns -1 at end of stream. Closing is left to the
        // caller.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static void sendPermissionResults(Activity activity, String[] permissions, String[] permissionIds){
        try {
            // permissions and permissionIds are parallel arrays. Each permission logs an allow or
            // deny event tagged with the id at the same index.
            for(int i=0;i < permissions.length; i++){
                // The current grant state is read again rather than taken from a result callback,
                // so the logged value is whatever holds at call time.
                if(ActivityCompat.checkSelfPermission(activity, permissions[i]) == PackageManager.PERMISSION_DENIED){
                    logEvent(LegacyEventType.kh_grant_permission.toString(), EventBuilder.create().setScreenName(ScreenName.grant_permission_dialog.toString()).setDescription(UiAction.deny.toString()).addParam(EventBuilder.ParamKey.kh_app_permission_id.toString(), permissionIds[i]));
                }else{
                    logEvent(LegacyEventType.kh_grant_permission.toString(), EventBuilder.create().setScreenName(ScreenName.grant_permission_dialog.toString()).setDescription(UiAction.allow.toString()).addParam(EventBuilder.ParamKey.kh_app_permission_id.toString(), permissionIds[i]));
                }

            }
        }catch (Exception e){
            // If permissionIds is shorter than permissions, the index error lands here and no
            // further permissions are logged.
            e.printStackTrace();
        }
    }

    public static boolean isServiceRunning(String serviceClassName, Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        boolean isRunning = false;
        // The name must be fully qualified, because ComponentName.getClassName returns the full
        // class name.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
                // Only services that were started count. A service that is merely bound does not
                // set the flag.
                if (runningServiceInfo.started) {
                    isRunning = true;
                }
            }
        }
        return isRunning;
    }

    public static boolean isToday(long milliseconds){
        // DateUtils.isToday compares calendar days in the device time zone.
        return DateUtils.isToday(milliseconds);
    }

    public static boolean isYesterday(long milliseconds){
        // Adding 86,400,000 ms (24 hours) moves a time from yesterday into today. 23:00 yesterday
        // becomes 23:00 today, which passes.
        return DateUtils.isToday(milliseconds+86400000);
    }


    public static void sendLastKnownLocation(Context ctx2) {

        // Returns early only when both fine and coarse location are denied; either one is enough
        // to continue.
        if (ActivityCompat.checkSelfPermission(ctx2, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ctx2, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationManager lm = (LocationManager)ctx2.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Only the network provider's cached fix is read, so no new location request is made and
        // null is common.
        Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            // The latitude and longitude go to GeocodeTask, which runs asynchronously; this method
            // returns without waiting for it.
            new GeocodeTask(ctx2).execute(location.getLatitude(), location.getLongitude());
        }
    }
}
