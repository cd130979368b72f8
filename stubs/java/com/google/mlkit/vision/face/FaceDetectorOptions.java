// Stand-in for ML Kit's face detector options (com.google.mlkit.vision.face.FaceDetectorOptions);
// the stand-in detector has one mode, so the options are only kept.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int PERFORMANCE_MODE_ACCURATE = 2;
    public static final int CONTOUR_MODE_ALL = 2;

    public static class Builder {
        public Builder setPerformanceMode(int mode) {
            return this;
        }

        public Builder setContourMode(int mode) {
            return this;
        }

        public FaceDetectorOptions build() {
            // The built options keep no settings, unlike ML Kit's builder.
            return new FaceDetectorOptions();
        }
    }
}
