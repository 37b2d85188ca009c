package com.aldazo.mtt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldazo.mtt.R;
import com.aldazo.mtt.adapter.ImageAdapter;
import com.aldazo.mtt.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 이미지 선택 Activity
 * 
 * 역할:
 * - 최근 14일 이내의 이미지들을 선택하는 화면
 * - 선택된 이미지 개수를 MAX_COUNT로 제한 (Intent로 전달받음)
 * 
 * 주요 기능:
 * 1. 최근 14일 이내의 이미지들을 RecyclerView(그리드 형태)에 표시
 * 2. 선택된 이미지 개수 제한 (MAX_COUNT)
 * 3. 최소 1개 이상 선택 필요
 * 4. 선택된 이미지 URI들을 ArrayList로 반환 (RESULT_OK)
 * 
 * 데이터 흐름:
 * - Input: Intent에서 MAX_COUNT 전달받음 (기본값 5)
 * - Output: Intent에 selectedImages (ArrayList<Uri>) 담아서 RESULT_OK로 반환
 */
public class ImageSelectionActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private Button confirmButton, cancelButton;
    private ImageAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selection);

        // The same limit goes to the adapter and is checked again on confirm.
        int maxCount = getIntent().getIntExtra("MAX_COUNT", 5); // 기본값은 5장

        recyclerView = findViewById(R.id.recyclerView);
        confirmButton = findViewById(R.id.confirmButton);
        // Cancel finishes without setResult, so the caller gets RESULT_CANCELED and no data.
        cancelButton = findViewById(R.id.cancelButton);

        // 최근 14일 이내의 이미지들 로드
        List<Uri> imageUris = ImageUtils.getImagesFromLast14Days(this);

        // Three thumbnails per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3)); // 그리드 형태로 표시
        // The adapter keeps the selection state that the confirm handler reads back.
        imageAdapter = new ImageAdapter(this, imageUris, maxCount);
        recyclerView.setAdapter(imageAdapter);

        // 완료 버튼 클릭 시
        confirmButton.setOnClickListener(view -> {
            List<Uri> selectedUris = imageAdapter.getSelectedUris();
            // An empty selection keeps the screen open with a toast and sets no result.
            if (selectedUris.isEmpty()) {
                Toast.makeText(this, "이미지를 최소 1개 이상 선택해주세요.", Toast.LENGTH_SHORT).show();
            } else if (selectedUris.size() > maxCount) {
                Toast.makeText(this, "최대 " + maxCount + "개의 이미지만 선택할 수 있습니다.", Toast.LENGTH_SHORT).show();
            } else {
                // 선택된 이미지를 반환
                Intent intent = new Intent();
                // Copied into an ArrayList because the extra takes an ArrayList, not a List.
                // Callers read it under the key "selectedImages".
                intent.putParcelableArrayListExtra("selectedImages", new ArrayList<>(selectedUris));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // 취소 버튼 클릭 시 처리
        cancelButton.setOnClickListener(view -> finish());
    }
}
