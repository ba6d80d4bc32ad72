// Stand-in for android-gif-drawable (pl.droidsonroids.gif.GifDrawable), whose decoder is native
// Android code that cannot load here: shows the GIF's first frame, decoded with BitmapFactory.
package pl.droidsonroids.gif;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Has no start, stop or other animation methods, unlike the library's GifDrawable, which
 * implements Animatable.
 */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(AssetFileDescriptor afd) throws IOException {
        super(Resources.getSystem(), firstFrame(afd));
    }

    private static Bitmap firstFrame(AssetFileDescriptor afd) throws IOException {
        InputStream in = afd.createInputStream();
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("cannot decode GIF");
            }
            return bitmap;
        } finally {
            in.close();
        }
    }
}
