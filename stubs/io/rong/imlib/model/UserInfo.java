package io.rong.imlib.model;

import android.net.Uri;

/**
 * Stand-in for Rong IM user info (not served by any registry): who a conversation's target is.
 */
public class UserInfo {

    /**
     * The fields are final and there are no setters, unlike Rong IM's UserInfo.
     */
    private final String userId;
    private final String name;
    private final Uri portraitUri;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
