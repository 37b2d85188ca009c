package com.aldazo.mtt.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aldazo.mtt.R;
import com.aldazo.mtt.activity.ImageZoomActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 이미지 선택 그리드 Adapter (item_image)
 *
 * - 클릭 시 선택 / 선택 해제 (선택된 이미지는 테두리 색으로 표시), 최대 maxCount 개
 * - 길게 누르면 ImageZoomActivity 로 확대 보기
 * - getSelectedUris() 는 선택한 순서대로 반환
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    private final Context context;
    private final List<Uri> imageUris;
    private final int maxCount;
    private final List<Uri> selectedUris = new ArrayList<>();

    public ImageAdapter(Context context, List<Uri> imageUris, int maxCount) {
        this.context = context;
        this.imageUris = imageUris;
        this.maxCount = maxCount;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        Uri imageUri = imageUris.get(position);
        Glide.with(context).load(imageUri).into(holder.imageView);

        // 선택된 이미지는 파란 테두리
        int color = selectedUris.contains(imageUri) ? R.color.blue : R.color.white;
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, color));

        holder.itemView.setOnClickListener(view -> {
            if (selectedUris.contains(imageUri)) {
                selectedUris.remove(imageUri);
            } else if (selectedUris.size() >= maxCount) {
                Toast.makeText(context, "최대 " + maxCount + "개의 이미지만 선택할 수 있습니다.", Toast.LENGTH_SHORT).show();
                return;
            } else {
                selectedUris.add(imageUri);
            }
            notifyItemChanged(holder.getBindingAdapterPosition());
        });

        // 길게 누르면 확대 보기
        holder.itemView.setOnLongClickListener(view -> {
            Intent intent = new Intent(context, ImageZoomActivity.class);
            intent.putExtra("imageUri", imageUri);
            context.startActivity(intent);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return imageUris.size();
    }

    public List<Uri> getSelectedUris() {
        return selectedUris;
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
