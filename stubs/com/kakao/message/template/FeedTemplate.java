/* Stand-in for the Kakao SDK v1 (a sign-in service that can't be had here): only the members the framework's Kakao plugin calls. */
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedTemplate {
    private final ContentObject content;

    private FeedTemplate(ContentObject content) {
        this.content = content;
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("object_type", "feed").put("content", content.toJSONObject());
    }

    public static class Builder {
        private final ContentObject content;

        Builder(ContentObject content) {
            this.content = content;
        }

        public FeedTemplate build() {
            return new FeedTemplate(content);
        }
    }
}
