/*
 * Media calls for the page, built on one helper, start, which parses the JSON arguments and stores
 * the callback and the edit and storage options in the calling screen's mParams. It then launches
 * an intent with a fixed request code. Gallery and document picks use system intents, the capture
 * calls first choose a target file through mediaFile, and voice and picker use the framework's own
 * activities. Every call returns at once with a JSON status; the media arrive later through the
 * screen's activity result.
 */
package m.client.library.plugin.media;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.control.PluginInterface;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.FileUtil;
import m.client.android.library.core.view.AbstractActivity;

/**
 * Starts the media requests whose results the framework screen (MainActivity.onActivityResult) hands to the page:
 * it puts the page's callback (and the camera file) into the screen's parameters under the keys that the screen reads,
 * then opens the gallery, the camera, the voice recorder or the media picker with the screen's request code. Each takes {callback}; the photo calls also
 * take edit (true: crop first) and the camera calls storage ("INTERNAL" moves the file into the app's internal files).
 * The reply is {status: PROCESSING} or {status: FAIL, message}; the files arrive as callback({status, files | source ...}).
 */
public class WNInterfaceMedia extends PluginInterface {
    public WNInterfaceMedia(AbstractActivity activity, WebView view) {
        super(activity, view);
    }

    @Override
    public void onPluginCreate(Activity activity) {
    }

    @Override
    public void onPluginActivityResult(int requestCode, int resultCode, String data) {
    }

    public String wnGetPhoto(String json) {
        return start(json, "GetPhoto_Callback", new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 61444);
    }

    public String wnGetMovie(String json) {
        return start(json, "GetMovie_Callback", new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 61445);
    }

    public String wnGetVoice(String json) {
        // GET_CONTENT with a type lets any document provider answer, unlike the PICK intents of
        // the photo and movie calls.
        return start(json, "GetVoice_Callback", new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), 61454);
    }

    public String wnGetMedia(String json) {
        return start(json, "GetMedia_Callback", new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"}), 61466);
    }

    public String wnGetPhotoList(String json) {
        // EXTRA_ALLOW_MULTIPLE lets the picker return several photos.
        return start(json, "PhotoList_Callback", new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), 61469);
    }

    /** The photo goes to <app external files>/media/<millis>.jpg; its name and callback are kept as variables too. */
    public String wnTakePhoto(String json) {
        String path = mediaFile(".jpg");
        // The target path is stored under two keys before start, along with the BACK camera
        // direction.
        for (String[] param : new String[][] {{"TakePhoto_URI", path}, {"path", path}, {"TakePhoto_Direction", "BACK"}}) {
            callerObject.mParams.putParam(param[0], param[1]);
        }
        // EXTRA_OUTPUT makes the camera write to path, and the write grant lets the camera app use
        // that URI.
        String reply = start(json, "TakePhoto_Callback", new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUri(callerObject, path))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), 61448);
        // This copy runs after start, so the callback, edit and storage values that start writes
        // are included.
        for (String key : new String[] {"path", "TakePhoto_Callback", "TakePhoto_URI", "TakePhoto_Direction", "TakePhoto_EDIT", "TARGET_STORAGE"}) {
            CommonLibUtil.setVariable(key, (String) callerObject.mParams.getParam(key));
        }
        return reply;
    }

    /** The camera's movie is copied to <app external files>/media/<millis>.mp4. */
    public String wnTakeMovie(String json) {
        // Only the target path is recorded; the capture intent gets no output extra.
        callerObject.mParams.putParam("TakeMovie_URI", mediaFile(".mp4"));
        return start(json, "TakeMovie_Callback", new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 61449);
    }

    /** Records in the framework's VoiceRecordActivity to <app external files>/media/<millis>.m4a. */
    public String wnTakeVoice(String json) {
        // The recorder writes straight to this file and returns it under the same extra.
        return start(json, "TakeVoice_Callback", new Intent(callerObject, VoiceRecordActivity.class)
                .putExtra("TakeVoice_PATH", mediaFile(".m4a")), 61450);
    }

    public String wnMediaPickerOpen(String json) {
        return start(json, "MediaPickerOpen_Callback", new Intent(callerObject, MediaPickerActivity.class), 61470);
    }

    private String mediaFile(String extension) {
        String dir = CommonLibHandler.getInstance().getExternalFilesDir();
        // Uses the external files dir when available and internal files otherwise; the name is the
        // current time in milliseconds.
        File file = new File(dir == null ? CommonLibHandler.getInstance().getInternalFilesDir() : dir, "media/" + System.currentTimeMillis() + extension);
        // The media folder is created up front, so the camera or recorder can write into it.
        file.getParentFile().mkdirs();
        return file.getAbsolutePath();
    }

    private String start(String json, String callbackKey, Intent intent, int requestCode) {
        JSONObject reply = new JSONObject();
        try {
            JSONObject args = new JSONObject(json);
            // A missing callback throws here, before anything is stored or launched, and the reply
            // becomes FAIL with the exception message.
            callerObject.mParams.putParam(callbackKey, args.getString("callback"));
            // edit and storage are written on every call, so a later call overwrites an earlier
            // one's values. An absent edit gives N and an absent storage gives EXTERNAL.
            callerObject.mParams.putParam("TakePhoto_EDIT", args.optBoolean("edit") ? "Y" : "N");
            callerObject.mParams.putParam("TARGET_STORAGE", args.optString("storage", "EXTERNAL"));
            // startActivityForResult throws ActivityNotFoundException when nothing handles the
            // intent, and that also ends as FAIL.
            callerObject.startActivityForResult(intent, requestCode);
            reply.put("status", "PROCESSING");
        } catch (Exception e) {
            try {
                // String.valueOf turns a null exception message into the text "null".
                reply.put("status", "FAIL").put("message", String.valueOf(e.getMessage()));
            } catch (JSONException ignored) {
                // a fixed key and a string can't fail
            }
        }
        return reply.toString();
    }
}
