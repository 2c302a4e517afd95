/*
 * Shares a video with a sticker overlay to a story-sharing app. share decodes both base64 payloads
 * into cache files through saveB64File, turns them into FileProvider content URIs, and sends an
 * ADD_TO_STORY intent with the video as data and the sticker as an extra. The call is rejected
 * when a file can't be written. Otherwise it resolves, whether or not any activity could take the
 * intent.
 */
package com.dalretra.musicbash;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@NativePlugin()
public class SharePlugin extends Plugin {

    String TAG = "SHARE_PLUGIN";

    @PluginMethod
    public void share(PluginCall call) {
        // Absent fields default to empty strings and go through saveB64File like any other
        // payload.
        String videoData =  call.getString("video_data", "");
        String  stickerData = call.getString("sticker_data", "");


        // saveB64File returns null if the write fails, and the call is then rejected.
        File b64Video =  saveB64File("share_video", videoData);
        File b64Sticker = saveB64File("share_sticker", stickerData);
        if (b64Video == null || b64Sticker == null) {
            call.error("Failed to save file.");
            return;
        }

        // The authority must match the FileProvider declared for the app. The video is sent as the
        // intent data, and the sticker as the interactive asset.
        Uri videoAssetUri = FileProvider.getUriForFile(
                getContext(),
                "com.dalretra.musicbash.fileprovider",
                b64Video);

        Uri stickerAssetUri = FileProvider.getUriForFile(
                getContext(),
                "com.dalretra.musicbash.fileprovider",
                b64Sticker);

        // Instantiate implicit intent with ADD_TO_STORY action,
        // sticker asset, and background colors
        Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
        // setFlags replaces any existing flags. A grant made through the intent covers its data
        // URI, the video, but not the sticker extra, which is why the sticker is granted
        // explicitly below.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setDataAndType(videoAssetUri, "video/*");
        intent.putExtra("interactive_asset_uri", stickerAssetUri);
        intent.putExtra("top_background_color", "#33FF33");
        intent.putExtra("bottom_background_color", "#FF00FF");

        // Instantiate activity and verify it will resolve implicit intent
        Activity activity = getActivity();
        // The sticker URI travels only as an extra, so read access is granted directly to the
        // receiving package.
        activity.grantUriPermission(
                "com.instagram.android", stickerAssetUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If nothing can handle the intent, nothing is launched and the call still succeeds. The
        // activity is started with request code 0, and its result is not handled here.
        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            activity.startActivityForResult(intent, 0);
        }
        call.success();
    }

    /**
     * Decodes the payload first, so malformed base64 throws IllegalArgumentException out of this
     * method instead of returning null. Each call creates a new file in the cache directory named
     * tmp_ plus the filename, a generated part and the default .tmp suffix. It returns that file,
     * or null if creating or writing it failed.
     */
    public File saveB64File(String filename, String base64) {

        byte[] b64 = Base64.decode(base64, Base64.DEFAULT);
        BufferedOutputStream bos = null;
        File tempFile = null;
        FileOutputStream fos = null;
        try {
            tempFile = File.createTempFile("tmp_" + filename, null, getContext().getCacheDir());
            fos = new FileOutputStream(tempFile);
            bos = new BufferedOutputStream(fos);
            bos.write(b64);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return  null;
        } catch (IOException e) {
            e.printStackTrace();
            return  null;
        } finally {
            // Closing the buffered stream flushes it and closes the file stream beneath it. A
            // close failure is only printed, and the file is still returned.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tempFile;
    }

}
