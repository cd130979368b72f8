/*
 * Runs ML Kit face detection on images decoded from file paths and falls back to ML Kit image
 * labeling when no face is found. startClassifyPhoto decodes each file and hands the bitmap to
 * checkFace, which submits a copy to the detector asynchronously. The success callback either
 * crops the first face's bounding box or passes the original bitmap to checkLabel. The shared
 * isCheck flag gates entry, so any bitmap handed to checkFace while a detection or labeling task
 * is still pending returns at once unprocessed.
 */
package com.valsadex.logicrelated.photoClassify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.google.mlkit.vision.label.ImageLabel;
import com.google.mlkit.vision.label.ImageLabeler;
import com.google.mlkit.vision.label.ImageLabeling;
import com.google.mlkit.vision.label.defaults.ImageLabelerOptions;
import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;

import java.util.List;

/**
 * 解析图片入口
 */
public class PhotoClassifyInstance {

    /**
     * Allows only one image through detection at a time. It is set in checkFace and cleared on
     * every success and failure path, including the ones in checkLabel.
     */
    private boolean isCheck = false;
    /**
     * Field initializers run in textual order, so these options must be declared before detector,
     * which reads them.
     */
    private FaceDetectorOptions options =
            new FaceDetectorOptions.Builder()
                    .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                    .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                    .build();
    private FaceDetector detector = FaceDetection.getClient(options);
    private ImageLabeler labeler = ImageLabeling.getClient(ImageLabelerOptions.DEFAULT_OPTIONS);

    private PhotoClassifyInstance() {

    }

    /**
     * The JVM loads InstanceHolder on the first getInstance call, so construction is lazy and
     * class initialization yields one instance across threads.
     */
    private static class InstanceHolder {
        public static PhotoClassifyInstance instance = new PhotoClassifyInstance();
    }

    /**
     * 获取PhotoClassifyInstance对象
     */
    public static PhotoClassifyInstance getInstance() {
        return InstanceHolder.instance;
    }

    public void startClassifyPhoto(List<FileNode> list) {
        for (FileNode node : list) {
            // The loop does not wait for callbacks: an image reached while an earlier one is still
            // pending is skipped, not queued.
            checkFace(BitmapFactory.decodeFile(node.getmFilePath()));
        }
    }

    private void checkFace(final Bitmap bitmap) {
        if(isCheck) {
            return;
        }
        isCheck = true;

        // The detector and the face crop both read this copy; checkLabel receives the original
        // bitmap.
        Bitmap copiedBitmap = Bitmap.createBitmap(bitmap);

        // Rotation 0 treats the pixels as upright; no orientation correction is applied.
        InputImage image = InputImage.fromBitmap(copiedBitmap, 0);
        detector.process(image)
                .addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                    @Override
                    public void onSuccess(List<Face> faces) {
                        if (faces.size() > 0) {
                            // Only the first face is used, and its box can extend past the bitmap
                            // edges (for example left = -5), in which case createBitmap throws
                            // IllegalArgumentException and the catch below absorbs it.
                            Rect rect = faces.get(0).getBoundingBox();
                            try{
                                Bitmap headIcon = Bitmap.createBitmap(copiedBitmap, rect.left, rect.top,
                                        rect.width(), rect.height());
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                            isCheck = false;
                        } else {
                            // isCheck stays true on this path; checkLabel's callbacks clear it.
                            checkLabel(bitmap);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.toString();
                        e.printStackTrace();
                        // Clearing the gate on failure lets the next image through.
                        isCheck = false;
                    }
                });
    }

    private void checkLabel(Bitmap bitmap) {
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        labeler.process(image)
                .addOnSuccessListener(new OnSuccessListener<List<ImageLabel>>() {
                    @Override
                    public void onSuccess(List<ImageLabel> labels) {
                        // For labels Cat and Pet this builds "| Cat |" and then "| Cat |Pet |".
                        String logS = "| ";
                        for (ImageLabel label : labels) {
                            String text = label.getText();
                            logS = logS + text + " |";
                        }
                        isCheck = false;
                    }
                })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // Labeling failure also reopens the gate; otherwise no later image
                                // could ever be checked.
                                isCheck = false;
                            }
                        });
    }
}
