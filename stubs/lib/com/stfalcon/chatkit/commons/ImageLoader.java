// Stand-in for ChatKit's image loader callback (com.github.stfalcon:chatkit is not served here).
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
