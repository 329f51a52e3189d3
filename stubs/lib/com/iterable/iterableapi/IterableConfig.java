/* Stand-in for the Iterable SDK's settings (not served here): the settings the app gives at start. */
package com.iterable.iterableapi;

public class IterableConfig {
    public final String pushIntegrationName;
    public final double inAppDisplayInterval;
    public final String[] allowedProtocols;

    private IterableConfig(Builder builder) {
        pushIntegrationName = builder.pushIntegrationName;
        inAppDisplayInterval = builder.inAppDisplayInterval;
        allowedProtocols = builder.allowedProtocols;
    }

    public static class Builder {
        private String pushIntegrationName;
        private double inAppDisplayInterval = 30.0;
        private String[] allowedProtocols = new String[0];

        public Builder setPushIntegrationName(String pushIntegrationName) {
            this.pushIntegrationName = pushIntegrationName;
            return this;
        }

        public Builder setInAppDisplayInterval(double inAppDisplayInterval) {
            this.inAppDisplayInterval = inAppDisplayInterval;
            return this;
        }

        public Builder setAllowedProtocols(String[] allowedProtocols) {
            this.allowedProtocols = allowedProtocols;
            return this;
        }

        public IterableConfig build() {
            return new IterableConfig(this);
        }
    }
}
