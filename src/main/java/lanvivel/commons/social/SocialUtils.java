/*
 * Static helpers: one feeds the app's package signatures into SHA digests, one returns a fixed
 * temp image path under external storage, and one decodes an image file downsampled by a power of
 * two so its larger side lands near 400 pixels.
 */
package lanvivel.commons.social;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.AppContext;

public class SocialUtils {
	private static final String TAG = "SocialUtils";
	
	/**
	 * Reads signatures with GET_SIGNATURES and updates a fresh SHA digest for each one. Package
	 * lookup and algorithm errors are swallowed.
	 */
	public static void verifySignature(){
		try {
		    PackageInfo info = (AppContext.getAppContext()).getPackageManager().getPackageInfo(
					AppContext.getAppContext().getPackageName(), PackageManager.GET_SIGNATURES);

		    for (Signature signature : info.signatures) {
		    	MessageDigest md = MessageDigest.getInstance("SHA");
		        md.update(signature.toByteArray());
		    }
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}
	
	/**
	 * Returns <external storage>/<package name>/image.tmp, creating the package directory if
	 * needed. Every call returns the same path, so each use overwrites the previous temp image.
	 */
	public static File getImageTempFile(Context mContext) {
    	File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), mContext.getPackageName());
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            mediaStorageDir.mkdir();
        }
        File tempFile = new File(mediaStorageDir,
                "image" + ".tmp");
        return tempFile;

	}
	
	/**
	 * Two passes over the file: a bounds-only decode, then the real decode. Returns null on an IO
	 * error.
	 */
	public static Bitmap decodeSampledBitmap(File selFile) {
        Bitmap bitmap = null;
        try {
            int IMAGE_MAX_SIZE = 400;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            FileInputStream fs = null;
            FileInputStream fstream = null;
            fs = new FileInputStream(selFile);
            BitmapFactory.decodeStream(fs, null, opts);
            fs.close();

            int scale = 1;
            if (opts.outHeight > IMAGE_MAX_SIZE || opts.outWidth > IMAGE_MAX_SIZE) {
                // Chooses the power of two nearest, in log terms, to maxSide/400. For 1600×1200,
                // log(0.25)/log(0.5) is 2, so the scale is 4 and the result is about 400×300. For
                // 1000 pixels, 1.32 rounds to 1, so the scale is 2 and the result is 500 pixels,
                // which is still above 400.
                scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5)));
            }

            //Decode with inSampleSize
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            fstream = new FileInputStream(selFile);
            bitmap = BitmapFactory.decodeStream(fstream, null, options);
            fstream.close();
        } catch (IOException e) {

        }
        return bitmap;
    }
}
