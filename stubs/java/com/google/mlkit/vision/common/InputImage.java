// Stand-in for ML Kit's input image (com.google.mlkit.vision.common.InputImage): holds the bitmap.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {
    private final Bitmap mBitmap;

    private InputImage(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        // rotationDegrees is ignored here, unlike ML Kit.
        return new InputImage(bitmap);
    }

    public Bitmap getBitmapInternal() {
        return mBitmap;
    }
}
