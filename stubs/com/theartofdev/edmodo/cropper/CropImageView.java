// Stand-in for the cropper library's view types: the guideline setting and the crop result.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {
    public enum Guidelines {
        /**
         * Only ON here, while the library also has OFF and ON_TOUCH.
         */
        ON
    }

    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The uri of the result image. */
        public Uri getUri() {
            return uri;
        }

        /** The error, when there is one. */
        public Exception getError() {
            return error;
        }
    }
}
