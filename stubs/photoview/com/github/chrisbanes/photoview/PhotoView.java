// Stand-in for PhotoView (com.github.chrisbanes:PhotoView, not served here): an image view that a
// layout can inflate, without the zoom gestures of the real one.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
