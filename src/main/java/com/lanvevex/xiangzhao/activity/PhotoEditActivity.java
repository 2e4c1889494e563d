/*
 * Image picker screen. The pick button opens the system gallery. When an image comes back, its
 * content is copied into a new temporary file in the app cache directory, and the file's absolute
 * path is returned with RESULT_OK. The copy turns a content Uri, which can only be read through a
 * resolver, into a plain file path. A cancelled gallery leaves the screen open. A failed read or
 * write is logged and shown as a toast, and the screen also stays open.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvevex.xiangzhao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择服务图片：从相册选一张图片，存为文件后以 ClipFilePath 返回文件路径
 */
public class PhotoEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Lets onActivityResult tell the gallery's reply apart from any other result.
     */
    private static final int PICK_PHOTO_REQ_CODE = 1;

    private TextView tvBarTitle;
    private ImageButton btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoedit);
        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("选择图片");
        findViewById(R.id.photoedit_pick_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photoedit_pick_btn://打开相册
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, PICK_PHOTO_REQ_CODE);
                break;
            case R.id.ib_main_bar_back://返回，不带图片
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must pass; a cancelled pick arrives as RESULT_CANCELED and is ignored.
        if (requestCode == PICK_PHOTO_REQ_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // 把选中的图片存为缓存目录下的文件
            try {
                // A null suffix makes createTempFile use .tmp, and each pick gets a new unique
                // name, so earlier copies are not overwritten.
                File file = File.createTempFile("clip_", null, getCacheDir());
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop. Each pass writes exactly
                // the n bytes read; for example, a 20000-byte image is written as 8192, 8192 and
                // 3616.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                Intent result = new Intent();
                result.putExtra("ClipFilePath", file.getAbsolutePath());
                // The result is set only after both streams are closed, so the file is complete
                // when the caller opens it.
                setResult(RESULT_OK, result);
                finish();
            } catch (IOException e) {
                Log.e("PhotoEditActivity", "save picture", e);
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
