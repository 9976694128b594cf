package com.dorronor.common.model;

/** The privacy policy text and the link to its full page (magic/privacy_policy). */
public class PrivacyProtocolInfoBean {
    public String intro;
    public String link;
}
