/* Stand-in for the Kakao SDK v1 (a sign-in service that can't be had here): only the members the framework's Kakao plugin calls. */
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentObject {
    private final JSONObject json;

    private ContentObject(JSONObject json) {
        this.json = json;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(title, imageUrl, link);
    }

    public JSONObject toJSONObject() {
        return json;
    }

    public static class Builder {
        private final JSONObject json = new JSONObject();

        Builder(String title, String imageUrl, LinkObject link) {
            try {
                json.put("title", title).put("image_url", imageUrl).put("link", link.toJSONObject());
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        public Builder setImageWidth(int width) throws JSONException {
            json.put("image_width", width);
            return this;
        }

        public Builder setImageHeight(int height) throws JSONException {
            json.put("image_height", height);
            return this;
        }

        public ContentObject build() {
            return new ContentObject(json);
        }
    }
}
