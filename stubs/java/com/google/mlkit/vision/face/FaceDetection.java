// Stand-in for ML Kit's face detection entry (com.google.mlkit.vision.face.FaceDetection).
package com.google.mlkit.vision.face;

public class FaceDetection {
    public static FaceDetector getClient(FaceDetectorOptions options) {
        // Options are ignored, unlike ML Kit.
        return new FaceDetector();
    }
}
