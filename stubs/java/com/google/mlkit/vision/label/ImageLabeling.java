// Stand-in for ML Kit's image labelling entry (com.google.mlkit.vision.label.ImageLabeling).
package com.google.mlkit.vision.label;

import com.google.mlkit.vision.label.defaults.ImageLabelerOptions;

public class ImageLabeling {
    public static ImageLabeler getClient(ImageLabelerOptions options) {
        // Options are ignored, unlike ML Kit.
        return new ImageLabeler();
    }
}
