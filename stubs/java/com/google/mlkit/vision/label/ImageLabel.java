// Stand-in for ML Kit's image label (com.google.mlkit.vision.label.ImageLabel).
package com.google.mlkit.vision.label;

public class ImageLabel {
    private final String mText;

    ImageLabel(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
