/*
 * Static helpers for the Cocos2d-x side, each resolving the current Activity through
 * Cocos2dxHelper.getActivity(). Two methods open an ACTION_SEND chooser, and sharePage can attach
 * an image re-encoded as JPEG in the app cache and exposed through a FileProvider URI. Others read
 * the package's debuggable flag and version name, and the build fingerprint. getIDFA returns
 * nothing directly and delivers the advertising ID later through nativeIDFA. Exceptions caught
 * inside the try blocks are printed and become false, "" or a default value rather than being
 * thrown.
 */
package org;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Function {

    /**
     * A non-empty packageName sends the share straight to that app. content becomes subject and
     * title, and description becomes the text. Returns true once the chooser is started and false
     * if anything in the outer block throws.
     */
    public static boolean sharePage(@Nullable String packageName,
                                    @NonNull String title,
                                    @NonNull String content,
                                    @NonNull String description,
                                    @NonNull String imageUri,
                                    int requestCode) {
        try {
            Activity activity = Cocos2dxHelper.getActivity();
            Intent share = new Intent(Intent.ACTION_SEND);
            if (packageName != null && !packageName.isEmpty()) {
                share.setPackage(packageName);
            }
            share.putExtra(Intent.EXTRA_SUBJECT, content);
            share.putExtra(Intent.EXTRA_TITLE, content);
            share.putExtra(Intent.EXTRA_TEXT, description);
            // Text only unless the image step below attaches a JPEG.
            share.setType("text/plain");

            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // imageUri is read as a file path; decodeFile yields null for a missing or undecodable
            // file, which leaves a text-only share.
            Bitmap bitmap = BitmapFactory.decodeFile(imageUri, options);
            if (bitmap != null) {
                try {
                    File cachePath = new File(activity.getCacheDir(), "images");
                    cachePath.mkdirs();
                    // The fixed name means each share overwrites the previous image.
                    File newFile = new File(cachePath, "sharedImage.jpg");
                    FileOutputStream stream = new FileOutputStream(newFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    stream.flush();
                    stream.close();

                    // FileProvider throws if this authority or the images cache path is not
                    // configured for it; the inner catch then keeps the text-only share.
                    Uri uri = FileProvider.getUriForFile(
                            activity,
                            "org.cocos2dx.cpp.fileprovider",
                            newFile);
                    if (uri != null) {
                        share.setType("image/jpeg");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A positive requestCode lets the Activity receive a result for this share, while zero
            // or negative just launches it. An empty title falls back to content as the chooser
            // heading.
            if (requestCode > 0) {
                activity.startActivityForResult(Intent.createChooser(share, title.isEmpty() ? content : title), requestCode);
            }else {
                activity.startActivity(Intent.createChooser(share, title.isEmpty() ? content : title));
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean shareText(String title, String content) {
        try {
            Activity activity = Cocos2dxHelper.getActivity();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, title);
            share.putExtra(Intent.EXTRA_TITLE, title);
            share.putExtra(Intent.EXTRA_TEXT, content);
            share.setType("text/plain");
            activity.startActivity(Intent.createChooser(share, title));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isDebug() {
        Activity activity = Cocos2dxHelper.getActivity();
        PackageManager manager = activity.getPackageManager();
        // Stays true when the package lookup fails.
        boolean isDebuggable = true;
        try {
            ApplicationInfo info = manager.getApplicationInfo(activity.getPackageName(), 0);
            isDebuggable = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDebuggable;
    }

    public static String getVersion() {
        try {
            Activity activity = Cocos2dxHelper.getActivity();
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getFingerPrint() {
        return Build.FINGERPRINT;
    }

    public static void getIDFA() {
        // getAdvertisingIdInfo blocks, so it runs in doInBackground off the main thread, and
        // onPostExecute passes the result, or "" on failure, to native code.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(final Void... params) {
                try {
                    return AdvertisingIdClient
                            .getAdvertisingIdInfo(Cocos2dxHelper.getActivity())
                            .getId();
                } catch (Exception tr) {
                    tr.printStackTrace();
                }
                return "";
            }

            @Override
            protected void onPostExecute(final String result) {
                nativeIDFA(result);
            }
        }.execute();
    }

    /**
     * Implemented in native code and receives the advertising ID asynchronously.
     */
    public static native void nativeIDFA(String idfa);
}
