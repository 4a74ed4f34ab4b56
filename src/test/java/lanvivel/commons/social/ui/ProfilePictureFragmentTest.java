/*
 * Runs ProfilePictureFragment through its two activity results inside a real
 * ProfileActivityWallet. The gallery result makes the fragment start a crop screen. The test runs
 * CropImageActivity on that request by hand and hands its result back to the fragment. The path
 * saved in preferences must then name a different file holding the same bytes as the picked PNG.
 */
package lanvivel.commons.social.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;

/** A picture picked from the gallery goes through the crop screen, and the crop's file becomes the profile picture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePictureFragmentTest {

    @Test
    public void thePickedPictureIsCroppedAndKeptAsTheProfilePicture() throws Exception {
        ProfileActivityWallet activity = Robolectric.setupActivity(ProfileActivityWallet.class);
        ProfilePictureFragment fragment = ProfilePictureFragment.newInstance();
        // Gives the fragment a non-null arguments Bundle with no entries before it is attached.
        fragment.setArguments(new Bundle());
        // commitNow attaches the fragment at once, so it is in the activity before
        // onActivityResult is called, and the crop request it starts shows up on the activity's
        // shadow.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Read after the stream is closed, so these are the complete file bytes that the final
        // comparison needs.
        byte[] image = Files.readAllBytes(picked.toPath());

        // Request code 0 plays the gallery pick here, and the result intent carries the picked
        // file's Uri as its data.
        fragment.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The fragment reacts by starting the crop screen for a result, and the test takes that
        // request intent from the activity's shadow.
        Intent cropRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        // setup drives the crop activity through its lifecycle on the fragment's own request. Its
        // result code and intent are then read from its shadow.
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        // Delivers the crop result under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, as the system
        // would after the crop screen finishes.
        fragment.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, shadowOf(cropScreen).getResultCode(),
                shadowOf(cropScreen).getResultIntent());

        // The "" default means that if nothing was saved, the file read below fails.
        String saved = PreferenceUtils.getValue(activity, CloveCommonPreferenceKey.USER_SOCIAL_PROFILE_PIC_FILE_PATH, "");
        // A different path with identical bytes shows that the picture was kept as a new file, not
        // as the picked file's path.
        assertNotEquals(picked.getAbsolutePath(), saved);
        assertArrayEquals(image, Files.readAllBytes(new File(saved).toPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
    }
}
