// Stand-in for android-gif-drawable's GifImageView: its native library is Android-only and cannot be
// loaded on the JVM, so the view shows its source as a still ImageView.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    /**
     * Unlike the library's GifImageView, this stub offers only the two-argument constructor.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
