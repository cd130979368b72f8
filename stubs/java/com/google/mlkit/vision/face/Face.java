// Stand-in for ML Kit's detected face (com.google.mlkit.vision.face.Face).
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {
    private final Rect mBoundingBox;

    Face(Rect boundingBox) {
        mBoundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return mBoundingBox;
    }
}
