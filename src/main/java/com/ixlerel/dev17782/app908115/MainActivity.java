/*
 * Shows the titles from R.array.activity_titles. A tap takes the class name at the same position
 * in R.array.activity_classes, turns its simple name into a link and passes the link to
 * ActivityLinkLauncher.
 */
package com.ixlerel.dev17782.app908115;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start: lists the app's sections and opens the one tapped through its app link.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.activity_titles)));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both arrays must have the same length and order. A shorter class array throws on a tap
        // past its end.
        String className = getResources().getStringArray(R.array.activity_classes)[position];
        // Only the part after the last dot becomes the link's host: "a.b.PlayerActivity" gives
        // "PlayerActivity". A name with no dot is used whole, because lastIndexOf returns -1.
        Uri link = Uri.parse("andromo://" + className.substring(className.lastIndexOf('.') + 1));
        ActivityLinkLauncher.launch(this, link);
    }
}
