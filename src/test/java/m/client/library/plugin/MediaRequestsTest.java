/*
 * Checks that each media request the page starts through the "Native" bridge comes back through
 * BaseActivity to the page's JavaScript callback. Each test launches BaseActivity via app init,
 * calls the bridge and takes the activity started for result. It then fakes that activity's answer
 * with receiveResult and polls the WebView's last loaded URL until the callback appears, parsing
 * the JSON object passed to it. A small content provider registered under the media authority
 * records scanned paths and answers cursor queries about them, so the names, sizes, types and
 * orientation in the results come from files the test writes itself. Some tests drive the
 * framework's own recorder and picker activities to produce the result intent.
 */
package m.client.library.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.Manifest;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.telletra.spb_android.BaseActivity;
import com.telletra.spb_android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import m.client.android.library.core.bridge.InterfaceJavascript;
import m.client.android.library.core.common.CommonLibHandler;
import m.client.library.plugin.media.MediaPickerActivity;
import m.client.library.plugin.media.VoiceRecordActivity;

/** Each media request started from the page (WNInterfaceMedia) comes back through the framework screen to the page's callback. */
@RunWith(RobolectricTestRunner.class)
public class MediaRequestsTest {
    private BaseActivity host;
    /**
     * The WebView whose loaded URLs carry the page callbacks that the tests read.
     */
    private WebView web;
    private InterfaceJavascript bridge;

    /** Android's media provider, absent under Robolectric: a scanned file gets a content URI that gives its columns; the files URI lists them all. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so it outlives provider instances and tests can seed it directly. A TreeMap keeps
         * rows ordered by id, so ids "1", "2" and "3" list in that order.
         */
        private static final Map<String, String> scanned = new java.util.TreeMap<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Ids come from the path's hash, so scanning the same path twice maps to the same id
            // and URI.
            String id = String.valueOf(Math.abs(path.hashCode()));
            scanned.put(id, path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + id));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A null projection yields only the DATA column.
            String[] columns = projection == null ? new String[] {MediaStore.MediaColumns.DATA} : projection;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Map.Entry<String, String> media : scanned.entrySet()) {
                // If the URI ends in a known id, only that file's row is returned; any other URI,
                // such as the files collection, returns every scanned file.
                if (!scanned.containsKey(uri.getLastPathSegment()) || media.getKey().equals(uri.getLastPathSegment())) {
                    File file = new File(media.getValue());
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        // Modified time is given in seconds and orientation is always 90. Media
                        // type is 3 (video) for .mp4 and 1 (image) otherwise, as MediaStore
                        // numbers them, and any other column gets 0.
                        row[i] = columns[i].equals(MediaStore.MediaColumns.DATA) ? file.getAbsolutePath()
                                : columns[i].equals(MediaStore.MediaColumns.DISPLAY_NAME) ? file.getName()
                                : columns[i].equals(MediaStore.MediaColumns.DATE_MODIFIED) ? file.lastModified() / 1000
                                : columns[i].equals(MediaStore.MediaColumns.SIZE) ? file.length()
                                : columns[i].equals(MediaStore.MediaColumns.ORIENTATION) ? 90
                                : columns[i].equals(MediaStore.Files.FileColumns.MEDIA_TYPE) ? (file.getName().endsWith(".mp4") ? 3 : 1) : 0;
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void openStartPage() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The map is static and still holds entries from earlier tests.
        MediaProvider.scanned.clear();
        // FileProvider keeps the roots of the first test's files dir; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Activity launcher = Robolectric.setupActivity(Activity.class);
        CommonLibHandler.getInstance().processAppInit(launcher);
        // BaseActivity is built from the intent that app init launched.
        host = Robolectric.buildActivity(BaseActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        web = host.getCurrentWebView();
        bridge = (InterfaceJavascript) shadowOf(web).getJavascriptInterface("Native");
    }

    /** The page's call; the gallery or camera request it started. */
    private ShadowActivity.IntentForResult request(String name, String callback) {
        // The bridge answers PROCESSING at once; the outcome arrives later through the callback.
        assertEquals("{\"status\":\"PROCESSING\"}", bridge.wnCommonInterface(name, "[{\"callback\":\"" + callback + "\"}]"));
        return shadowOf(host).getNextStartedActivityForResult();
    }

    private void answer(ShadowActivity.IntentForResult request, Intent data) {
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, data);
        // Idling lets work posted while the result was handled run before the page is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The object that the page's callback got (the media scanner answers on its own thread: waited for, 5 s at most). */
    private JSONObject callbackResult(String callback) throws Exception {
        String js = shadowOf(web).getLastLoadedUrl();
        // Polls up to 250 times at 20 ms intervals.
        for (int i = 0; i < 250 && !js.contains(callback + "("); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            js = shadowOf(web).getLastLoadedUrl();
        }
        assertTrue(js, js.contains(callback + "("));
        String result = js.substring(js.indexOf(callback + "(") + callback.length() + 1);
        // Keeps the text from the first { to the last } after the callback name, so
        // onPhoto({"status":"SUCCESS",...}) yields the object; any arguments outside the braces
        // are dropped.
        return new JSONObject(result.substring(result.indexOf('{'), result.lastIndexOf('}') + 1));
    }

    private static File file(String name) throws Exception {
        // Files go under the app's external files dir as CommonLibHandler reports it.
        return file(new File(CommonLibHandler.getInstance().getExternalFilesDir(), name));
    }

    private static File file(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Four bytes, which is why the results below report size "4".
            out.write(new byte[] {1, 2, 3, 4});
        }
        return file;
    }

    @Test
    public void eachGalleryPickReturnsThePickedFileToItsCallback() throws Exception {
        // Each row holds the bridge method, the callback name, the request code the started
        // activity must carry, the file to return and the type expected in the result.
        String[][] picks = {{"wnGetPhoto", "onPhoto", "61444", "a.jpg", "PHOTO"}, {"wnGetMovie", "onMovie", "61445", "b.mp4", "MOVIE"},
                {"wnGetVoice", "onVoice", "61454", "c.m4a", "VOICE"}, {"wnGetMedia", "onMedia", "61466", "d.mp4", "MOVIE"}};
        for (String[] pick : picks) {
            ShadowActivity.IntentForResult request = request(pick[0], pick[1]);
            assertEquals(Integer.parseInt(pick[2]), request.requestCode);
            // The picker's answer is a file URI in the intent data.
            answer(request, new Intent().setData(Uri.fromFile(file(pick[3]))));
            JSONObject result = callbackResult(pick[1]);
            assertEquals(pick[0], "SUCCESS", result.getString("status"));
            JSONArray list = result.getJSONArray("files");
            assertEquals(pick[3], list.getJSONObject(0).getString("name"));
            assertEquals("4", list.getJSONObject(0).getString("size"));
            // wnGetMedia with an .mp4 file must report MOVIE, and wnGetVoice with .m4a must report
            // VOICE.
            assertEquals(pick[3], pick[4], list.getJSONObject(0).getString("type"));
        }
    }

    @Test
    public void multiPickReturnsEveryPickedPhoto() throws Exception {
        ShadowActivity.IntentForResult request = request("wnGetPhotoList", "onPhotos");
        // The gallery request must allow several picks.
        assertTrue(request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Several picks arrive as ClipData items rather than as intent data.
        ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(file("p1.jpg")));
        clip.addItem(new ClipData.Item(Uri.fromFile(file("p2.jpg"))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        answer(request, picked);
        JSONObject result = callbackResult("onPhotos");
        assertEquals("SUCCESS", result.getString("status"));
        // The second file keeps its place in the result.
        assertEquals("p2.jpg", result.getJSONArray("files").getJSONObject(1).getString("name"));
    }

    @Test
    public void cameraPhotoIsSavedWhereTheRequestSaidAndReturnedToThePage() throws Exception {
        ShadowActivity.IntentForResult request = request("wnTakePhoto", "onTakePhoto");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The framework chooses the camera's output path before the capture starts and stores it
        // in the activity's params; the test writes there what the camera would.
        String path = (String) host.mParams.getParam("TakePhoto_URI");
        try (FileOutputStream camera = new FileOutputStream(path)) {
            camera.write(new byte[] {9, 9});
        }
        // A capture result carries no data, so the framework reads the file at the stored path.
        answer(request, new Intent());
        JSONObject result = callbackResult("onTakePhoto");
        assertEquals("SUCCESS", result.getString("status"));
        assertEquals(path, result.getString("source"));
        assertEquals("2", result.getString("size"));
        // The value 90 comes from the provider's cursor.
        assertEquals(90, result.getInt("orientation"));
    }

    @Test
    public void cameraMovieIsMovedToTheRequestedFileAndReturned() throws Exception {
        ShadowActivity.IntentForResult request = request("wnTakeMovie", "onTakeMovie");
        File recorded = file("VID_1.mp4");
        answer(request, new Intent().setData(Uri.fromFile(recorded)));
        JSONObject result = callbackResult("onTakeMovie");
        assertEquals("SUCCESS", result.getString("status"));
        // The source is the path stored for the movie, not the recorded file, so the recording was
        // moved there.
        assertEquals(host.mParams.getParam("TakeMovie_URI"), result.getString("source"));
        assertEquals("4", result.getString("size"));
    }

    @Test
    public void aCameraMovieWithoutADataUriStillAnswersThePage() throws Exception {
        answer(request("wnTakeMovie", "onTakeMovie"), new Intent());
        // With no data URI there is nothing to move, yet the callback still runs, only without a
        // source.
        assertFalse(callbackResult("onTakeMovie").has("source"));
    }

    @Test
    public void aMediaScanThePageAsksForEndsInItsScript() throws Exception {
        host.mediaScanner_init();
        // The script given is what runs once the scan completes.
        host.mediaScanner("javascript:onScanned({\"status\":\"SUCCESS\"})");
        assertEquals("SUCCESS", callbackResult("onScanned").getString("status"));
    }

    @Test
    public void aCancelledCameraPhotoTellsThePage() throws Exception {
        ShadowActivity.IntentForResult request = request("wnTakePhoto", "onTakePhoto");
        // A cancelled capture comes back with no data.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CANCEL", callbackResult("onTakePhoto").getString("status"));
        // Without a callback key the call fails at once with the JSON library's missing-key
        // message instead of starting a picker.
        assertEquals("{\"status\":\"FAIL\",\"message\":\"No value for callback\"}", bridge.wnCommonInterface("wnGetPhoto", "[{}]"));
    }

    @Test
    public void aPhotoToEditIsCroppedByTheCropAppThenReturned() throws Exception {
        ComponentName cropApp = new ComponentName("com.example.crop", "com.example.crop.CropActivity");
        // A crop activity is registered and given a filter for the crop action on images, so that
        // the framework's crop intent resolves to it.
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(cropApp);
        IntentFilter crops = new IntentFilter("com.android.camera.action.CROP");
        crops.addDataType("image/*");
        crops.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(cropApp, crops);

        // edit true asks for the picked photo to be cropped before it is returned.
        assertEquals("{\"status\":\"PROCESSING\"}", bridge.wnCommonInterface("wnGetPhoto", "[{\"callback\":\"onPhoto\",\"edit\":true}]"));
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        // a gallery photo under DCIM on the shared storage (Robolectric's public directories lie elsewhere)
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        answer(pick, new Intent().setData(Uri.fromFile(file(new File(dcim, "station.jpg")))));
        ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(cropApp, crop.intent.getComponent());
        // The cropped file that the crop app would write is created next to the picked one, with
        // _crop added to its name.
        file(new File(dcim, "station_crop.jpg"));
        answer(crop, new Intent());
        JSONObject result = callbackResult("onPhoto");
        assertEquals("SUCCESS", result.getString("status"));
        assertEquals("station_crop.jpg", result.getJSONArray("files").getJSONObject(0).getString("name"));
    }

    @Test
    public void voiceIsRecordedInTheRecorderAndReturned() throws Exception {
        // Granted before the request, so the recorder can use the microphone without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowActivity.IntentForResult request = request("wnTakeVoice", "onVoice");
        VoiceRecordActivity recorder = Robolectric.buildActivity(VoiceRecordActivity.class, request.intent).setup().get();
        // The first click starts recording at the path the request's intent names. The second
        // click, after that file is written, stops recording and finishes the recorder with its
        // result.
        recorder.findViewById(R.id.button).performClick();
        String path = request.intent.getStringExtra("TakeVoice_PATH");
        try (FileOutputStream microphone = new FileOutputStream(path)) {
            microphone.write(new byte[] {5, 5, 5}); // Robolectric's MediaRecorder writes nothing: the recording
        }
        recorder.findViewById(R.id.button).performClick();
        assertTrue(recorder.isFinishing());
        // The recorder's result intent is handed back as if the system had delivered it.
        answer(request, shadowOf(recorder).getResultIntent());
        JSONObject result = callbackResult("onVoice");
        assertEquals("SUCCESS", result.getString("status"));
        assertEquals(path, result.getString("source"));
        assertEquals("3", result.getString("size"));
    }

    @Test
    public void mediaPickerReturnsTheTickedPhotosAndMovies() throws Exception {
        // Three files are seeded directly with ids 1 to 3, which the picker lists in that order.
        MediaProvider.scanned.put("1", file("bike.jpg").getAbsolutePath());
        MediaProvider.scanned.put("2", file("ride.mp4").getAbsolutePath());
        MediaProvider.scanned.put("3", file("other.jpg").getAbsolutePath());
        ShadowActivity.IntentForResult request = request("wnMediaPickerOpen", "onPicked");
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, request.intent).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        list.getAdapter().getView(3, null, list).performClick();
        answer(request, shadowOf(picker).getResultIntent());
        JSONArray files = callbackResult("onPicked").getJSONArray("files");
        // Exactly two files must come back, bike.jpg first and then a movie, so other.jpg is not
        // among the ticked ones.
        assertEquals(2, files.length());
        assertEquals("bike.jpg", files.getJSONObject(0).getString("name"));
        assertEquals("MOVIE", files.getJSONObject(1).getString("type"));
    }
}
