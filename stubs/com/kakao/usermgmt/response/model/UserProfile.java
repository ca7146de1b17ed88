/* Stand-in for the Kakao SDK v1 (a sign-in service that can't be had here): only the members the framework's Kakao plugin calls. */
package com.kakao.usermgmt.response.model;

import java.util.HashMap;
import java.util.Map;

/** The signed-in user's profile as last read, kept in memory. */
public class UserProfile {
    private static UserProfile cached;
    private final long id;
    private final Map<String, String> properties = new HashMap<>();

    public UserProfile(long id, Map<String, String> properties) {
        this.id = id;
        this.properties.putAll(properties);
    }

    public static synchronized UserProfile loadFromCache() {
        return cached;
    }

    /**
     * The cached profile lasts only as long as the process, whereas the SDK keeps it across
     * restarts.
     */
    public void saveUserToCache() {
        synchronized (UserProfile.class) {
            cached = this;
        }
    }

    public Map<String, String> getProperties() {
        return new HashMap<>(properties);
    }

    public void updateUserProfile(Map<String, String> update) {
        properties.putAll(update);
    }

    @Override
    public String toString() {
        return "UserProfile{id=" + id + ", properties=" + properties + "}";
    }
}
