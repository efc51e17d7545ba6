/*
 * Stand-in for PhotoPicker (me.iwf.photopicker), which no registry serves: lists the image files
 * of the device's Pictures and DCIM folders; tapping them selects them, and once the asked-for
 * count is reached their paths go back under "SELECTED_PHOTOS".
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends Activity {

    private final List<String> paths = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        int maxCount = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        boolean showGif = getIntent().getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, false);
        // Only the top level of these two folders, where the library queries the media store.
        for (String folder : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
            File[] files = Environment.getExternalStoragePublicDirectory(folder).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || (showGif && name.endsWith(".gif"))) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (!selected.contains(paths.get(position))) {
                selected.add(paths.get(position));
            }
            // Returns only once the count is reached; the library also returns on its done button.
            if (selected.size() >= maxCount) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, selected));
                finish();
            }
        });
        setContentView(listView);
    }
}
