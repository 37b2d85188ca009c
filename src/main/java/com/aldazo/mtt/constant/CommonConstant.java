package com.aldazo.mtt.constant;

/**
 * 공통 상수 (PrintActivity 가 구현)
 */
public interface CommonConstant {
}
