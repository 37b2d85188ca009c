package com.aldazo.mtt.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.aldazo.mtt.R;

/**
 * 이미지 확대 보기 Activity
 * 
 * 주요 기능:
 * 1. Intent에서 전달받은 이미지 URI(imageUri)를 ImageView에 크게 표시
 * 2. Glide를 사용하여 이미지 로드
 * 3. 뒤로가기 버튼으로 Activity 종료
 */
public class ImageZoomActivity extends AppCompatActivity {

    private ImageView imageView;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);

        imageView = findViewById(R.id.zoomedImageView);
        backButton = findViewById(R.id.backButton);  // 뒤로 가기 버튼 연결

        // 전달받은 이미지 URI 설정
        Uri imageUri = getIntent().getParcelableExtra("imageUri");
        // A missing imageUri leaves the view empty, but the screen still opens and can be closed.
        if (imageUri != null) {
            // Glide로 이미지 로드
            Glide.with(this).load(imageUri).into(imageView);
        }

        // 뒤로 가기 버튼 클릭 시 Activity 종료
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is set, so the caller only sees the activity close.
                finish();  // 현재 액티비티 종료
            }
        });
    }
}
