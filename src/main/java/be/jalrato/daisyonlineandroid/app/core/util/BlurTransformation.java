/*
 * Produces a blurred, reduced-size copy of an image as a Glide transformation, using a
 * RenderScript context created once per instance. The bitmap is downscaled and run through the
 * intrinsic blur, and the result is returned in place of the original. Equality, hashing and the
 * disk-cache key all come from one constant ID, so Glide treats every instance as the same
 * transformation.
 */
package be.jalrato.daisyonlineandroid.app.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {
    private static final String ID = "com.bumptech.glide.transformations.FillSpace";
    /**
     * Encoded once so that each cache-key update reuses the same bytes instead of re-encoding the
     * ID.
     */
    private static final byte[] ID_BYTES = ID.getBytes(StandardCharsets.UTF_8);
    private final RenderScript renderScript;

    public BlurTransformation(Context context) {
        renderScript = RenderScript.create(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Copies the source to ARGB_4444 and scales each side to a quarter by integer division, so
        // an 800x600 source becomes 200x150; the blur then runs on this smaller bitmap.
        Bitmap bitmap = Bitmap.createScaledBitmap(toTransform.copy(Bitmap.Config.ARGB_4444, false),
                toTransform.getWidth()/4, toTransform.getHeight()/4, false);

        final Allocation input = Allocation.createFromBitmap(renderScript, bitmap,
                Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        final Allocation output = Allocation.createTyped(renderScript, input.getType());

        // U8_4 matches the four 8-bit channels per pixel that the input allocation exposes.
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setInput(input);
        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        script.setRadius(25f);
        script.forEach(output);

        // Writes the blurred pixels back into the scaled bitmap, so only the allocations and
        // script need releasing afterwards.
        output.copyTo(bitmap);
        input.destroy();
        output.destroy();
        script.destroy();

        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances compare equal, matching the constant hash and cache key below.
        return o instanceof BlurTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
