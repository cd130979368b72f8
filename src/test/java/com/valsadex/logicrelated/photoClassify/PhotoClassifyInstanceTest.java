/*
 * Checks PhotoClassifyInstance against two generated single-colour PNG files and reads its results
 * from the log lines it writes under the MLKit tag. photo() writes a bitmap to a temporary file
 * and wraps it in a FileNode. Each run starts classification, idles the main looper so the posted
 * work completes, and compares the whole log collected so far.
 */
package com.valsadex.logicrelated.photoClassify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PhotoClassifyInstanceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FileNode photo(String name, int color) throws Exception {
        // A 40x40 bitmap filled with one ARGB colour and saved losslessly as PNG; the FileNode
        // carries only the name and the path.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FileNode node = new FileNode();
        node.setmFileName(name);
        node.setmFilePath(file.getPath());
        return node;
    }

    private static List<String> mlKitLog() {
        return ShadowLog.getLogsForTag("MLKit").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void facesAreDetectedOthersLabelledAndOnePhotoIsCheckedAtATime() throws Exception {
        FileNode face = photo("face.png", 0xFFE0AC8A);
        FileNode sky = photo("sky.png", 0xFF3080E0);

        PhotoClassifyInstance.getInstance().startClassifyPhoto(Arrays.asList(face, sky));
        // Results are delivered through the main looper, so it must be idled before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("FaceDetector: 1 face(s)"), mlKitLog());

        PhotoClassifyInstance.getInstance().startClassifyPhoto(Arrays.asList(sky, face));
        shadowOf(Looper.getMainLooper()).idle();
        // The log is cumulative, so the first entry is from the first run. With sky first, the
        // second run logs 0 faces and then a Sky label, and the list has no further entry for the
        // face photo in this run.
        assertEquals(Arrays.asList("FaceDetector: 1 face(s)", "FaceDetector: 0 face(s)", "ImageLabeler: Sky"), mlKitLog());
    }
}
