/*
 * Static helpers for the app's on-device storage. Init builds an external root folder, points
 * imgFolder at the public Pictures folder and dataFolder at a data subfolder of the root, creates
 * a cache subfolder, and on first run copies a bundled data.json into that cache. Most save and
 * load methods build their paths from the shared static fields imgFolder, dataFolder and
 * cacheFolder, so Init must run before them. Projects are written with Java serialization into
 * dataFolder and read back by getSessions into ContentData's lists, newest first, through a class
 * allowlist; bitmaps are written as PNG, and final exports as JPEG registered with the media
 * store.
 */
package com.prinebex.bgstudio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.Data.SerialBitmap;
import com.prinebex.bgstudio.R;

import es.dmoral.toasty.Toasty;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageUtils {

    /**
     * The same name is used for the folder under external storage and for the subfolder under the
     * app cache directory.
     */
    private static final String APP_STORAGE_NAME = "CutOut";
    private static final String TAG = "StorageUtils";
    /**
     * Allowlist checked by readObjectFromFile against each class descriptor's JVM name; "[I" and
     * "[F" are the JVM names of int[] and float[], and any class in a stream whose name is not
     * listed makes the read fail.
     */
    private static final List<String> SESSION_CLASSES = Arrays.asList(ContentData.SessionData.class.getName(),
            ContentData.StickerData.class.getName(), SerialBitmap.class.getName(), ArrayList.class.getName(), "[I", "[F");

    /**
     * Empty until getSubDirectory runs, so a path built from it before Init is just a separator
     * plus the file name.
     */
    public static String imgFolder = "";
    public static String dataFolder = "";

    /**
     * Assigned by mkCacheFolder even when the folder already exists; stays null before Init.
     */
    public static File cacheFolder;

    /**
     * Returns true only when both external subfolders exist; whether the cache folder was created
     * and whether seeding succeeded do not affect the result.
     */
    public static boolean Init(Context context) {
        //Init against root storage folder
        String root = getAppStorageDirectory();
        // getAppStorageDirectory returns a newly concatenated path, so ok starts true and the
        // result comes from getSubDirectory.
        boolean ok = root != "";
        if (ok)
            ok = getSubDirectory(root);
        // Must run before checkFileExistInCache, which returns "" while cacheFolder is null; its
        // boolean is ignored because it is false both for an existing folder and for a failed
        // mkdir.
        mkCacheFolder(context, APP_STORAGE_NAME);
        //Check if data file exist
        String dataFileName = checkFileExistInCache(context, "data.json");
        // An empty result means no cache entry name contains "data.json", so the bundled copy is
        // written.
        if (dataFileName.length() < 2) {
            //save default data to cache
            try {
                InputStream inputStream = context.getResources().openRawResource(R.raw.data);
                FileOutputStream outputStream = new FileOutputStream(cacheFolder + File.separator + "data.json");
                byte[] buffer = new byte[1024];
                int length;
                try {
                    // read returns -1 at end of stream, so the loop copies in chunks of up to 1024
                    // bytes until the resource is exhausted.
                    while((length = inputStream.read(buffer)) > 0)
                        outputStream.write(buffer, 0, length);
                } finally {
                    inputStream.close();
                    outputStream.close();
                }
                // Reached only after the copy finishes without an IOException, so the stored
                // version is set to 0 only when the bundled file was actually written.
                SharedPreferences sp = context.getSharedPreferences("data_version", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor =  sp.edit();
                editor.putLong("data_version", 0);
                editor.apply();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    /**
     * Hashes the input with SHA-1 and returns the 20-byte digest as 40 lowercase hex characters;
     * for example a digest byte 0x0a gives "a", which is padded to "0a".
     */
    public static String bytesToHex(byte[] bytes) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(bytes);
        StringBuffer hexString = new StringBuffer();
        for (int i=0; i<hash.length; i++) {
            String hex = Integer.toHexString(0xff & hash[i]);
            if (hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString();
    }

    //Check if external storage is mounted
    public static boolean checkExternalStorageAvailable() {
        boolean state = false;
        String extstorageDirectory = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extstorageDirectory)) {
            state = true;
        }
        return state;
    }

    /**
     * Matches by substring, not equality, and returns the first hit in the order File.list gives,
     * or "" when the cache folder is unset, not a directory, or has no match.
     */
    public static String checkFileExistInCache(Context context, String filenameContain) {
        String res = "";
        if (cacheFolder == null) return res;
        if (!cacheFolder.isDirectory()) return res;
        String[] fileContentInCache = cacheFolder.list();
        for (int i = 0; i < fileContentInCache.length; i++) {
            String cur = fileContentInCache[i];
            if (cur.contains(filenameContain)) {
                res = cur;
                break;
            }
        }
        return res;
    }

    //Deletes the direct children of a folder
    public static void deleteFolderContents(Context context, File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    //Logic to get size of a folder
    private static long dirSize(File dir) {
        if (dir.exists()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory())
                    result += dirSize(fileList[i]);
                else
                    result += fileList[i].length();
            }
            return result;
        }
        return 0;
    }

    /**
     * Sorts the entries by last-modified time ascending through Pair and then adds them in
     * reverse, so paths come out newest first; for example times 10, 30, 20 sort to 10, 20, 30 and
     * are returned as 30, 20, 10.
     */
    public static ArrayList<String> getALlFiles(String directory) {
        ArrayList<String> files = new ArrayList<>();
        try {
            File f = new File(directory);
            File[] listFile = f.listFiles();
            Pair[] pairs = new Pair[listFile.length];

            for (int i = 0; i < listFile.length; i++)
                pairs[i] = new Pair(listFile[i]);

            Arrays.sort(pairs);

            for (int i = 0; i < listFile.length; i++)
                listFile[i] = pairs[i].file;

            for (int j=0; j<listFile.length; j++) {
                files.add(listFile[(listFile.length-1-j)].getAbsolutePath());
            }
            if (files.size() == 0) return files;
        } catch (Exception e) {
            // A missing or unreadable directory makes listFiles return null, and the resulting
            // exception lands here, so the caller gets an empty list.
            Log.e(TAG, e.toString());
        }
        return files;
    }

    /**
     * The filter is matched anywhere in the absolute path, not only the file name, and the
     * newest-first order is kept.
     */
    public static ArrayList<String> getALlFiles(String directory, String filter) {
        ArrayList<String> paths = getALlFiles(directory);
        // Walking backwards means each removal only shifts entries that were already checked.
        for (int i = paths.size() - 1; i >= 0; i--) {
            if (!paths.get(i).contains(filter)) {
                paths.remove(i);
            }
        }
        return paths;
    }

    //Creates App storage directory
    public static String getAppStorageDirectory() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_STORAGE_NAME;
        File appDirectory = new File(path);
        if (!appDirectory.exists()) {
            appDirectory.mkdir();
        }
        return path;
    }

    //Gets Cache dir
    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    /**
     * Measures the whole app cache directory, not just cacheFolder, and returns whole megabytes
     * rounded down, or -1 if the directory is missing; for example 1,572,864 bytes gives 1.
     */
    public static long getCacheSize(Context context) {
        long size = -1;
        File dir = new File(String.valueOf(context.getCacheDir()));
        if (dir.exists()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory())
                    result += dirSize(fileList[i]);
                else
                    result += fileList[i].length();
            }
            // Integer division, so anything under 1,048,576 bytes reports 0.
            size = result/(1024*1024);
        }
        return size;
    }

    /**
     * Hashes the lossless PNG encoding rather than the raw pixels, so equal encodings give equal
     * 40-character hex strings.
     */
    public static String getHashBitmap(Bitmap bitmap) throws NoSuchAlgorithmException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bytesToHex(bos.toByteArray());
    }

    /**
     * Both lists are cleared, then filled together only when a read succeeds, so index i of
     * sessionDataPath is always the file behind index i of sessionDataList; order follows
     * getALlFiles, newest first.
     */
    public static void getSessions(Context context) {
        //get files -> loading
        ArrayList<String> allSessions = getALlFiles(dataFolder, ".dat");
        ContentData.sessionDataList.clear();
        ContentData.sessionDataPath.clear();
        for (String s : allSessions) {
            try {
                ContentData.SessionData sessionData = readObjectFromFile(context, s);
                ContentData.sessionDataList.add(sessionData);
                ContentData.sessionDataPath.add(s);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                // a .dat whose object is not a project (e.g. a bare String) is skipped too
                e.printStackTrace();
            }
        }
    }

    //Creates the image and data folders if not present; returns whether both exist
    public static boolean getSubDirectory(String appStorage) {
        boolean ok;
            // The image folder is the shared public Pictures folder, not a folder under
            // appStorage.
            imgFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            File imgAppFolder = new File(imgFolder);
            if (!imgAppFolder.exists()) {
                imgAppFolder.mkdir();
            }
            dataFolder = appStorage + File.separator + "data";
            File dataAppFolder = new File (dataFolder);
            if (!dataAppFolder.exists()) {
                dataAppFolder.mkdir();
            }
            ok = imgAppFolder.exists() && dataAppFolder.exists();
        return ok;
    }

    /**
     * Returns null when the file is missing; decodeStream also yields null when the bytes are not
     * a decodable image.
     */
    public static Bitmap loadBitmapFromCache(Context context, String name) {

        File cachedFile = new File(cacheFolder, name);
        FileInputStream bitmapreader = null;
        try {
            bitmapreader = new FileInputStream(cachedFile);
        } catch (FileNotFoundException e) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(bitmapreader);
        try {
            bitmapreader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns true only when the folder is newly created, and false both when it already exists
     * and when mkdir fails.
     */
    public static boolean mkCacheFolder(Context context, String dirPath) {
        //Create a directory object
        cacheFolder = new File(getCacheDir(context) + File.separator + dirPath);

        //Check if there is not a folder with the same name
        if (!cacheFolder.exists()) {
            //Create folder
            return cacheFolder.mkdir();
        }
        return false;
    }

    public static void notifySystemGallery(@NonNull Context context, @NonNull File bmp) {
        // Also rejects a file that does not exist yet, so the image must be fully written before
        // this is called.
        if (bmp == null || !bmp.exists()) {
            throw new IllegalArgumentException("bmp should not be null");
        }

        try {
            // Inserts the image into the media store, then the broadcast asks the scanner to index
            // the file at its own path.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp.getAbsolutePath(), bmp.getName(), null);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("File couldn't be found");
        }

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(bmp)));
    }

    //Reads object from cache
    public static ContentData.SessionData readObjectFromCache (Context context, String fileName) throws IOException, ClassNotFoundException {
        FileInputStream fis = new FileInputStream(new File(cacheFolder + File.separator + fileName));
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            ContentData.SessionData session = (ContentData.SessionData) ois.readObject();
            ois.close();
            return session;
        } finally {
            fis.close();
        }
    }

    //Reads object from file; the data folder is shared storage, so only the classes a project holds are read
    public static ContentData.SessionData readObjectFromFile (Context context, String fileName) throws IOException, ClassNotFoundException {
        FileInputStream fis = new FileInputStream(new File(fileName));
        try {
            ObjectInputStream ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Runs for every class descriptor in the stream, including field and element
                    // types, before any class is loaded.
                    if (!SESSION_CLASSES.contains(desc.getName()))
                        throw new InvalidClassException(desc.getName(), "not in a project");
                    return super.resolveClass(desc);
                }
            };
            // The cast throws ClassCastException when the top-level object is an allowed class
            // other than SessionData, which getSessions catches and skips.
            ContentData.SessionData session = (ContentData.SessionData) ois.readObject();
            ois.close();
            return session;
        } finally {
            fis.close();
        }
    }

    /**
     * readLine drops line terminators, so lines are joined with no separator; on any failure the
     * result is "".
     */
    public static String readTextFileFromCache(Context context, String fileName) {
        String res = "";
        try {
            InputStream inputStream = new FileInputStream(cacheFolder + File.separator + fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString;
            StringBuilder stringBuilder = new StringBuilder();
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            inputStream.close();
            res = stringBuilder.toString();
        }
        catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "Can not read file: " + e.toString());
        }
        return res;
    }

    /**
     * Masks are written as lossless PNG into dataFolder next to the session files, under the given
     * name.
     */
    public static void saveBitmapMask(Context context, Bitmap bitmap, String name) {
        try {
            try(FileOutputStream out = new FileOutputStream(dataFolder+ File.separator + name)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveBitmapToCache(Context context, Bitmap bitmap, String name) {
        try {
            try(FileOutputStream out = new FileOutputStream(cacheFolder+ File.separator + name)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveBitmapToLocation(Context context, Bitmap bitmap, String path) {
        try {
            try(FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a JPEG at quality 90 into imgFolder, registers it with the gallery, and posts the
     * toast through runOnUiThread so this can be called from a background thread.
     */
    public static void saveFinalImg(final Context context, Activity cur, Bitmap bitmap, String name) {
        // The logged path shows only the Pictures folder's name, not the full imgFolder path.
        Log.d(TAG, "Wrote image to :" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getName()+ File.separator + name);
        try {
            try(FileOutputStream out = new FileOutputStream(imgFolder+ File.separator + name)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // Called while the stream is still open; an IllegalArgumentException or
                // IllegalStateException from it is not caught here and propagates to the caller.
                notifySystemGallery(context, new File(imgFolder + File.separator + name));
                //On main thread
                cur.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toasty.success(context, "Saved to gallery", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
            cur.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toasty.error(context, "Couldn't save to gallery", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static void saveJsonToCache(Context context, String json, String fileName) {
        try {
            // false opens the file in overwrite mode, so an existing file is truncated rather than
            // appended.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(new File(cacheFolder + File.separator + fileName), false));
            outputStreamWriter.write(json);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Saves object to cache
    public static void saveObjectToCache (Context context, Object obj, String fileName) throws IOException {
        FileOutputStream fos = new FileOutputStream(new File(cacheFolder + File.separator + fileName), false);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(obj);
        oos.close();
        fos.close();
    }

    //Saves object to session
    public static void saveSessionData(Context context, Object obj, String fileName) throws IOException {
        FileOutputStream fos = new FileOutputStream(new File(dataFolder + File.separator + fileName), false);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(obj);
        oos.close();
        fos.close();
    }

    /**
     * Caches each file's last-modified time so the sort compares stored values; compareTo orders
     * ascending, and Arrays.sort on objects is stable, so files with equal times keep their
     * listing order.
     */
    static class Pair implements Comparable {
        public long lastModified;
        public File file;

        public Pair(File file) {
            this.file = file;
            lastModified = file.lastModified();
        }

        @Override
        public int compareTo(Object o) {
            long u = ((Pair) o).lastModified;
            return lastModified < u ? -1 : lastModified == u ? 0 : 1;
        }
    }
}
