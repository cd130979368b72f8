// Stand-in for ML Kit's default labeler options (com.google.mlkit.vision.label.defaults.ImageLabelerOptions).
package com.google.mlkit.vision.label.defaults;

public class ImageLabelerOptions {
    public static final ImageLabelerOptions DEFAULT_OPTIONS = new ImageLabelerOptions();
}
