package com.aldazo.mtt.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 앱 전역 SharedPreferences 관리 (싱글톤)
 *
 * - 애플리케이션 Context 하나에 하나의 인스턴스만 사용
 * - 문자열 값 저장 / 조회
 */
public class SharedPrefManager {
    private static final String PREF_NAME = "mtt_pref";

    private static SharedPrefManager instance;
    private final SharedPreferences sharedPreferences;

    private SharedPrefManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefManager getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefManager(context.getApplicationContext());
        }
        return instance;
    }

    public void saveString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }
}
