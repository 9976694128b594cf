package com.dorronor.common.utils;

/** The backend's answer: error 0 on success, else the code and its message. */
public class BaseResponse<T> {
    public int error;
    public String message;
    public T data;
}
