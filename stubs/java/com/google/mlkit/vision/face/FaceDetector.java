// Stand-in for ML Kit's face detector (com.google.mlkit.vision.face.FaceDetector): a plain
// skin-colour rule instead of a model. When at least a tenth of the sampled pixels are skin
// coloured it reports one face, bounded by those pixels. It logs what it found (tag "MLKit").
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {

    public Task<List<Face>> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        int step = Math.max(1, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 100);
        int samples = 0;
        int skin = 0;
        Rect box = null;
        for (int y = 0; y < bitmap.getHeight(); y += step) {
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                samples++;
                int c = bitmap.getPixel(x, y);
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15 && r - g > 15) {
                    skin++;
                    if (box == null) {
                        box = new Rect(x, y, x + 1, y + 1);
                    } else {
                        box.union(x, y, x + 1, y + 1);
                    }
                }
            }
        }
        List<Face> faces = new ArrayList<>();
        if (skin * 10 >= samples && box != null) {
            faces.add(new Face(box));
        }
        Log.i("MLKit", "FaceDetector: " + faces.size() + " face(s)");
        // At most one face is reported, in an already completed task. ML Kit detects with a model,
        // can report several faces and completes its task asynchronously.
        return Tasks.forResult(faces);
    }
}
