/*
 * Makes a smaller JPEG copy of a picture and returns the copy's path. The picture is decoded
 * twice: first only its bounds, to pick a power-of-two sample size, then its pixels at that size.
 * The result is written at quality 80 as compressed_ plus the original file name, under
 * MyGarage/Images on external storage. filePath is appended directly to the storage root, so it
 * has to begin with a separator.
 */
package net.drarilin.mygarage.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// Scales a photo of the external storage down to at most 816 x 612 and saves it as a JPEG beside it
public class ImageCompresser {
    String filePath;

    public ImageCompresser(String filePath) {
        this.filePath = filePath;
    }

    public String compressImage() {
        String root = Environment.getExternalStorageDirectory().getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(root + filePath, options);
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving would still leave the width at least 816
        // or the height at least 612. For 4000 x 3000: 2000 ≥ 816 gives 2, 1000 ≥ 816 gives 4, and
        // at 500 and 375 the loop stops, decoding about 1000 x 750.
        while (options.outWidth / (options.inSampleSize * 2) >= 816 || options.outHeight / (options.inSampleSize * 2) >= 612)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(root + filePath, options);

        File file = new File(root + "/MyGarage/Images", "compressed_" + new File(filePath).getName());
        // Creates the folder when needed; mkdirs returns false without throwing when the folder
        // already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write deletes the partial file, but its path is still returned.
            file.delete();
        }
        return file.getPath();
    }
}
