// Stand-in for the photo picker library (not served): lists the image files in the device's
// pictures folder; a tap leaves that file's path in SelectedImageStore.imagePath.
package com.yyx.beautifylib.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.yyx.beautifylib.model.SelectedImageStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BLPhotoPickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> paths = new ArrayList<>();
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectedImageStore.imagePath = paths.get(position);
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(listView);
    }
}
