package com.aldazo.mtt.model;

/**
 * showCustomDialog 로 전달되는 3버튼 다이얼로그 메시지 (Gson)
 */
public class CustomDialogMessage {
    private String callbackId;
    private String title;
    private String contents;
    private String firstButtonName;
    private String secondButtonName;
    private String thirdButtonName;

    public String getCallbackId() {
        return callbackId;
    }

    public String getTitle() {
        return title;
    }

    public String getContents() {
        return contents;
    }

    public String getFirstButtonName() {
        return firstButtonName;
    }

    public String getSecondButtonName() {
        return secondButtonName;
    }

    public String getThirdButtonName() {
        return thirdButtonName;
    }
}
