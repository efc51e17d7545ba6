package com.caldator.hospital.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.caldator.hospital.ContractApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Saves the ID photo as JPEG in the app's pictures folder, one file per capture; returns it, or
     * null when it could not be written.
     */
    public static File saveBitmap(Bitmap bitmap) {
        File dir = ContractApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "idcard_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
