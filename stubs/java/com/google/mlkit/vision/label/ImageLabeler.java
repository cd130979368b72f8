// Stand-in for ML Kit's image labeler (com.google.mlkit.vision.label.ImageLabeler): a plain
// colour rule instead of a model: "Sky" when blue leads the picture's mean colour, "Plant" when
// green does, else "Object". It logs the label (tag "MLKit").
package com.google.mlkit.vision.label;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class ImageLabeler {

    public Task<List<ImageLabel>> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        int step = Math.max(1, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 100);
        long r = 0, g = 0, b = 0;
        for (int y = 0; y < bitmap.getHeight(); y += step) {
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                int c = bitmap.getPixel(x, y);
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
            }
        }
        String text = b > r && b > g ? "Sky" : g > r && g > b ? "Plant" : "Object";
        List<ImageLabel> labels = new ArrayList<>();
        // There is always exactly one label here, with no confidence. ML Kit's labeler keeps only
        // model labels above a confidence threshold, so its list can be empty or hold several.
        labels.add(new ImageLabel(text));
        Log.i("MLKit", "ImageLabeler: " + text);
        return Tasks.forResult(labels);
    }
}
