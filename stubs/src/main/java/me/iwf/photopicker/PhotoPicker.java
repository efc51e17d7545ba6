/*
 * Stand-in for PhotoPicker (me.iwf.photopicker), which no registry serves: only the members this
 * app calls, written from its callers. start() opens PhotoPickerActivity for a result.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

public class PhotoPicker {

    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {

        private final Intent extras = new Intent();

        public PhotoPickerBuilder setPhotoCount(int count) {
            extras.putExtra(EXTRA_MAX_COUNT, count);
            return this;
        }

        /**
         * The stand-in picks from files only; a camera entry is not offered.
         */
        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            extras.putExtra(EXTRA_SHOW_GIF, showGif);
            return this;
        }

        /**
         * The stand-in has no preview screen.
         */
        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtras(extras);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
