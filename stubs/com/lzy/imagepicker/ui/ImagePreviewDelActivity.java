// Stand-in for the ImagePicker library's ImagePreviewDelActivity (not served on the registries):
// the preview with a delete button; on leaving it returns 1005 with the pictures left under
// "extra_image_items".
package com.lzy.imagepicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lzy.imagepicker.ImagePicker;

public class ImagePreviewDelActivity extends ImagePreviewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button delete = new Button(this);
        delete.setText("删除");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!items.isEmpty()) {
                    items.remove(pager.getCurrentItem());
                    pager.getAdapter().notifyDataSetChanged();
                    showTitle();
                }
                if (items.isEmpty()) {
                    onBackPressed();
                }
            }
        });
        bar.addView(delete);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, items);
        setResult(ImagePicker.RESULT_CODE_BACK, data);
        super.onBackPressed();
    }
}
