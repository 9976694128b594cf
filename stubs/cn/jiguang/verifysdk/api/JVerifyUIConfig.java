/*
 * Stand-in for JVerification (cn.jiguang.verifysdk, carrier one-key sign-in): the look of the
 * sign-in window. The stand-in never shows that window, so the builder only accepts the settings.
 */
package cn.jiguang.verifysdk.api;

import android.view.View;

public final class JVerifyUIConfig {
    private JVerifyUIConfig() {
    }

    public static final class Builder {
        public Builder setDialogTheme(int width, int height, int offsetX, int offsetY, boolean isBottom) { return this; }
        public Builder setLogoHidden(boolean hidden) { return this; }
        public Builder setNumFieldOffsetY(int y) { return this; }
        public Builder setNumberColor(int color) { return this; }
        public Builder setNumberSize(Number size) { return this; }
        public Builder setSloganOffsetY(int y) { return this; }
        public Builder setSloganTextColor(int color) { return this; }
        public Builder setLogBtnOffsetY(int y) { return this; }
        public Builder setPrivacyOffsetY(int y) { return this; }
        public Builder setCheckedImgPath(String drawableName) { return this; }
        public Builder setUncheckedImgPath(String drawableName) { return this; }
        public Builder setLogBtnImgPath(String drawableName) { return this; }
        public Builder setPrivacyState(boolean checked) { return this; }
        public Builder setLogBtnText(String text) { return this; }
        public Builder setLogBtnHeight(int height) { return this; }
        public Builder setLogBtnWidth(int width) { return this; }
        public Builder setAppPrivacyColor(int baseColor, int linkColor) { return this; }
        public Builder setPrivacyText(String before, String and1, String and2, String after) { return this; }
        public Builder setPrivacyCheckboxHidden(boolean hidden) { return this; }
        public Builder setPrivacyTextCenterGravity(boolean center) { return this; }
        public Builder setPrivacyTextSize(int size) { return this; }
        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) { return this; }

        /**
         * build() returns a config that carries none of the settings, whereas the JVerification
         * SDK's builder records each setting for its sign-in page.
         */
        public JVerifyUIConfig build() {
            return new JVerifyUIConfig();
        }
    }
}
