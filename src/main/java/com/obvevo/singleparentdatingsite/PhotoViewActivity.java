/*
 * Shows one picture: a code-made ImageView is the whole content, and Ion loads the image_url extra
 * into it, showing the launcher icon until the bitmap arrives.
 */
package com.obvevo.singleparentdatingsite;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

public class PhotoViewActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);

        Ion.with(this)
                .load(getIntent().getStringExtra("image_url"))
                .withBitmap()
                .placeholder(R.drawable.ic_launcher)
                .intoImageView(imageView);
    }
}
