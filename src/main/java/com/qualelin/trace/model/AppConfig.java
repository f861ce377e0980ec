/*
 * Immutable value built through Builder. The constructor copies each builder field once. enabled
 * defaults to true, and time and extras stay null unless set.
 */
package com.qualelin.trace.model;

/**
 * SDK 的描述信息：名称、类型（版本）、值、启用与否、时间和附加项（如包名）。由 Builder 创建，之后不可改。
 */
public class AppConfig {
    private String name;
    private String type;
    private String value;
    private boolean enabled = true;
    private String time;
    private String[] extras;

    private AppConfig(Builder builder) {
        name = builder.name;
        type = builder.type;
        value = builder.value;
        enabled = builder.enabled;
        time = builder.time;
        extras = builder.extras;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTime() {
        return time;
    }

    /**
     * Returns the stored array itself. The builder also keeps the caller's array, so changes to it
     * show through.
     */
    public String[] getExtras() {
        return extras;
    }

    public static class Builder {
        private String name;
        private String type;
        private String value;
            private boolean enabled = true;
        private String time;
        private String[] extras;

        /**
         * extra 不保存。
         */
        public Builder(String name, String type, String value, String extra) {
            // The fourth argument is dropped. Extras come only from setExtras.
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setTime(String time) {
            this.time = time;
            return this;
        }

        public Builder setExtras(String[] extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Each build makes a new AppConfig from the builder's current values, so one builder can
         * make several.
         */
        public AppConfig build() {
            return new AppConfig(this);
        }
    }
}
