/*
 * Stand-in for the image selector library, which no registry serves: it lists the image files
 * in the device's pictures folder; picking one returns RESULT_OK with its path, in an ArrayList
 * under "outputList", as the library answers.
 */
package com.yongchun.library.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {

    public static final String REQUEST_OUTPUT = "outputList";

    private final ArrayList<String> images = new ArrayList<>();

    public static void start(Activity activity, int maxSelectNum, int mode, boolean enableCamera,
                             boolean enablePreview, boolean enableCrop, int requestCode) {
        // Every setting argument is ignored in this stub, so one image is always picked, with no
        // camera, preview or crop. The library instead passes these settings on to its screen.
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif|webp|bmp)")) {
                    images.add(file.getAbsolutePath());
                }
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, images));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<String> picked = new ArrayList<>();
            picked.add(images.get(position));
            setResult(RESULT_OK, new Intent().putExtra(REQUEST_OUTPUT, picked));
            finish();
        });
        setContentView(list);
    }
}
