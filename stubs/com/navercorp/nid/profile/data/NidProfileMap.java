/* Stand-in for the Naver login SDK's NidProfileMap (com.navercorp.nid.profile.data): the profile fields. */
package com.navercorp.nid.profile.data;

import java.util.Map;

public class NidProfileMap {
    private final Map<String, Object> profile;

    public NidProfileMap(Map<String, Object> profile) {
        this.profile = profile;
    }

    public Map<String, Object> getProfile() {
        return profile;
    }
}
