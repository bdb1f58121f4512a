/*
 * Reads, writes and deletes files described by a FileIODriver. Each operation first resolves a
 * directory through getPath. That method picks app-specific storage on Android 10+ targets or when
 * storage permission is missing; otherwise it uses the driver's parent path or a default directory
 * under the external storage root. write stores either the driver's object through Java
 * serialization or its text as bytes, so the reader must match the writer: read for text,
 * readObject for the serialized object.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public class FileIOUtils {

    /**
     * Created eagerly and shared by getInstance. The public constructor still allows other
     * instances, and none of them hold any state.
     */
    private static FileIOUtils fileIOUtils = new FileIOUtils();

    public FileIOUtils() {

    }

    public static FileIOUtils getInstance() {
        return fileIOUtils;
    }

    public boolean write(Context context, FileIODriver fileIODriver) {
        boolean isSuccess = false;
        try {
            String fileName = fileIODriver.getFileName();
            String path = getPath(context, fileIODriver);
            // An empty path ends the write with false before any file is touched.
            if (TextUtils.isEmpty(path)) {
                return isSuccess;
            }
            File dir = new File(path);
            File outFile = new File(path, fileName);
            // Directories are created before the file, and createNewFile runs only when the file
            // is absent. An existing file is overwritten from the start by the streams below.
            dir.mkdirs();
            if (!outFile.exists()) {
                outFile.createNewFile();
            }

            // A non-null object takes priority over the text content, so the two are never written
            // together.
            if (fileIODriver.getObject() != null) {
                try (FileOutputStream outStream = new FileOutputStream(outFile);
                     ObjectOutputStream oos = new ObjectOutputStream(outStream)) {
                    oos.writeObject(fileIODriver.getObject());
                }
            } else {
                try (FileOutputStream fos = new FileOutputStream(outFile)) {
                    // getBytes uses the platform default charset, and read decodes through
                    // FileReader, which uses the same default.
                    fos.write(fileIODriver.getContent().getBytes());
                }
            }

            // Reached only when no step threw. Any exception is printed and leaves the result
            // false.
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public String read(Context context, FileIODriver fileIODriver) {
        String path = getPath(context, fileIODriver);
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        File dir = new File(path);
        dir.mkdirs();
        File inFile = new File(path, fileIODriver.getFileName());
        // Lines are joined without separators, so a file holding "a" and "b" on two lines reads
        // back as "ab". A missing file or a read error returns null, while an empty path returns
        // an empty string.
        if (inFile.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(inFile));
                StringBuffer sb = new StringBuffer();
                String readline;
                while ((readline = br.readLine()) != null) {
                    sb.append(readline);
                }
                String text = sb.toString();
                br.close();
                return text;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Object readObject(Context context, FileIODriver fileIODriver) {
        String path = getPath(context, fileIODriver);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File dir = new File(path);
        dir.mkdirs();
        File inFile = new File(path, fileIODriver.getFileName());
        Object result = new Object();
        if (!inFile.exists()) {
            return null;
        }
        try (FileInputStream fis = new FileInputStream(inFile);
             ObjectInputStream ois = new ObjectInputStream(fis) {
                 // The file may sit in shared storage, so only the SDK's own models and the lists
                 // they hold are read back.
                 @Override
                 protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                     // This check runs for every class descriptor in the stream, including the
                     // types of nested fields. A model holding, say, a HashMap field therefore
                     // also fails, and the exception is caught below so the method returns null.
                     if (!desc.getName().startsWith("com.obmenia.") && !desc.getName().equals(ArrayList.class.getName())) {
                         throw new InvalidClassException(desc.getName(), "not allowed");
                     }
                     return super.resolveClass(desc);
                 }
             }) {

            result = ois.readObject();

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public void delete(Context context, FileIODriver fileIODriver) {
        String path = getPath(context, fileIODriver);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File dir = new File(path);
        File outFile = new File(path, fileIODriver.getFileName());
        // Returns nothing and reports nothing. A missing directory or file simply leaves the call
        // with no effect.
        if (dir.exists()) {
            if (outFile.exists()) {
                outFile.delete();
            }
        }
    }

    private String getPath(Context context, FileIODriver fileIODriver) {
        String path = "";
        boolean useAppStorage = true;
        // On Android 10+ with a target of 10+, app-specific storage is always chosen. Below that,
        // a missing storage permission also forces it, and only a granted permission reaches the
        // shared paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            useAppStorage = true;
        } else {
            useAppStorage =
                    CheckNeedPermissionStateUtils.checkNeedStoragePermissionState(context);
        }

        if (useAppStorage) {
            File file = null;
            // Prefers the app's external Downloads directory when external storage is mounted. It
            // falls back to internal files when storage is unmounted or getExternalFilesDir
            // returns null.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            }
            if (file == null) {
                file = context.getFilesDir();
            }
            file.mkdirs();
            path = file.getPath();
        } else {
            if (!TextUtils.isEmpty(fileIODriver.getFileParentPath())) {
                path = fileIODriver.getFileParentPath();
            } else {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/buer/" + context.getPackageName();
            }
        }
        return path;
    }
}
