package com.aldazo.mtt.model;

/**
 * window.alert / confirm 으로 전달되는 JSON 다이얼로그 메시지 (Gson)
 */
public class CustomConfirmDialogMessage {
    private String type;
    private String title;
    private String contents;
    private String positiveName;
    private String negativeName;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContents() {
        return contents;
    }

    public String getPositiveName() {
        return positiveName;
    }

    public String getNegativeName() {
        return negativeName;
    }
}
