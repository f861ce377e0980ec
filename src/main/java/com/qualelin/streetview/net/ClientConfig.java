/*
 * Settings that describe the SDK and its user, made only through Builder. The Builder constructor
 * takes product, SDK version, user name and child, and the package list is optional. product and
 * sdkVersion are public fields that other code reads directly.
 */
package com.qualelin.streetview.net;

/**
 * SDK 信息: product name, SDK version, user and child name, and the packages the SDK runs in.
 */
public class ClientConfig {
    public String product;
    public String sdkVersion;
    public String userName;
    private String child;
    private String[] packages;

    private ClientConfig(Builder builder) {
        this.product = builder.product;
        this.sdkVersion = builder.sdkVersion;
        this.userName = builder.userName;
        this.child = builder.child;
        // The array reference is stored as given, so later changes to that array show here.
        this.packages = builder.packages;
    }

    public String getChild() {
        return child;
    }

    public String[] getPackages() {
        return packages;
    }

    public static class Builder {
        private String product;
        private String sdkVersion;
        private String userName;
        private String child;
        private String[] packages;

        /**
         * Values are stored as given, nulls included.
         */
        public Builder(String product, String sdkVersion, String userName, String child) {
            this.product = product;
            this.sdkVersion = sdkVersion;
            this.userName = userName;
            this.child = child;
        }

        /**
         * Returns the builder for chaining. Without this call, getPackages returns null.
         */
        public Builder setPackages(String[] packages) {
            this.packages = packages;
            return this;
        }

        public ClientConfig build() {
            return new ClientConfig(this);
        }
    }
}
