/*
 * Queries MediaStore for image and video files, newest modified first, and shows their file names
 * in a multiple-choice ListView with a done button as its footer. paths, movies and the adapter's
 * names are filled in one loop, so index i means the same file in all three and matches the list
 * position. On done, every ticked file is turned into JSON entries by CommonLibUtil.getJSONdata,
 * and all entries go back in one array.
 */
package m.client.library.plugin.media;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import m.client.android.library.core.utils.CommonLibUtil;

/**
 * The media picker that wnMediaPickerOpen opens: the device's photos and movies (newest first) to tick; the button hands
 * the ticked files back as extra jsonValue (a JSON array of file entries, as CommonLibUtil.getJSONdata gives them).
 */
public class MediaPickerActivity extends Activity {
    private final List<String> paths = new ArrayList<>();
    private final List<Boolean> movies = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<>();
        // The two MEDIA_TYPE values are passed as selection arguments for the two placeholders.
        try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[] {MediaStore.MediaColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE},
                MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)", new String[] {"" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
                        "" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            // A null cursor just means no items; try-with-resources does not close a null
            // resource.
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
                movies.add(cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                names.add(new File(cursor.getString(0)).getName());
            }
        }
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Button done = new Button(this);
        done.setText(m.client.android.library.core.R.string.plugin_media_picker_done);
        done.setOnClickListener(v -> done());
        // The footer sits after the items, at position paths.size(), so the loop in done never
        // reads it.
        list.addFooterView(done);
        setContentView(list);
    }

    private void done() {
        JSONArray files = new JSONArray();
        for (int i = 0; i < paths.size(); i++) {
            if (list.isItemChecked(i)) {
                JSONArray entry = CommonLibUtil.getJSONdata(this, Uri.fromFile(new File(paths.get(i))), movies.get(i) ? "MOVIE" : "PHOTO");
                // Entries are copied one by one to flatten them into a single array.
                for (int j = 0; j < entry.length(); j++) {
                    files.put(entry.opt(j));
                }
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("jsonValue", files.toString()));
        finish();
    }
}
