/* Stand-in for the Ada embed SDK's chat view (not served here): its meta fields and settings. */
package support.ada.embed.widget;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdaEmbedView {

    public static class MetaFields implements Serializable {
        public final Map<String, String> fields;

        MetaFields(Map<String, String> fields) {
            this.fields = fields;
        }

        public static class Builder {
            private final Map<String, String> fields = new LinkedHashMap<>();

            public Builder setField(String key, String value) {
                fields.put(key, value);
                return this;
            }

            public MetaFields build() {
                return new MetaFields(new LinkedHashMap<>(fields));
            }
        }
    }

    public static class Settings implements Serializable {
        public final String handle;
        public final String language;
        public final MetaFields metaFields;
        public final MetaFields sensitiveMetaFields;
        public final String deviceToken;

        Settings(Builder builder) {
            handle = builder.handle;
            language = builder.language;
            metaFields = builder.metaFields.build();
            sensitiveMetaFields = builder.sensitiveMetaFields.build();
            deviceToken = builder.deviceToken;
        }

        public static class Builder {
            private final String handle;
            private String language;
            private MetaFields.Builder metaFields = new MetaFields.Builder();
            private MetaFields.Builder sensitiveMetaFields = new MetaFields.Builder();
            private String deviceToken;

            public Builder(String handle) {
                this.handle = handle;
            }

            public Builder language(String language) {
                this.language = language;
                return this;
            }

            public Builder metaFields(MetaFields.Builder metaFields) {
                this.metaFields = metaFields;
                return this;
            }

            public Builder sensitiveMetaFields(MetaFields.Builder sensitiveMetaFields) {
                this.sensitiveMetaFields = sensitiveMetaFields;
                return this;
            }

            public Builder deviceToken(String deviceToken) {
                this.deviceToken = deviceToken;
                return this;
            }

            public Settings build() {
                return new Settings(this);
            }
        }
    }
}
