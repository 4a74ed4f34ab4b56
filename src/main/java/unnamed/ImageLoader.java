package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;

/**
 * Loads the app's pictures (profile photos, contact and network photos, icons) with Glide 3.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /** Shows the picture at the URL in the view. */
    public static void load(Context context, ImageView view, String url) {
        Glide.with(context).load(url).into(view);
    }

    /** Shows the picture file in the view. */
    public static void load(Context context, ImageView view, File file) {
        Glide.with(context).load(file).into(view);
    }

    /** Decodes the picture at the URL and hands the bitmap to the target. */
    public static void loadBitmap(Context context, String url, Target<Bitmap> target) {
        Glide.with(context).load(url).asBitmap().into(target);
    }

    /**
     * Shows a user's photo; a new tag (the photo's name or version) loads it again instead of
     * showing the cached one.
     */
    public static void loadUserPhoto(Context context, ImageView view, String url, Object tag) {
        Glide.with(context).load(url).signature(new StringSignature(String.valueOf(tag))).into(view);
    }

    /** As loadUserPhoto, telling the listener whether the photo could be shown. */
    public static void loadImageWithListener(Context context, ImageView view, String url,
                                             RequestListener<String, GlideDrawable> listener, String tag) {
        Glide.with(context).load(url).signature(new StringSignature(String.valueOf(tag)))
                .listener(listener).into(view);
    }

    /** The server URL of the photo of the user (or panic) with this id. */
    public static String photoUrl(String id) {
        return ApiClient.getInstance().buildUrl("user/" + id);
    }
}
