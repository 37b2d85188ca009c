package com.aldazo.mtt.model;

/**
 * WebView 로 전달할 이미지 데이터 (Base64, 파일명)
 */
public class ImageData {
    public String base64;
    public String filename;

    public ImageData(String base64, String filename) {
        this.base64 = base64;
        this.filename = filename;
    }
}
