package com.dorronor.common.model;

/** The logged-in user, kept in Hawk under "user". */
public class Data {
    public String uid;
    public String mobile;
}
