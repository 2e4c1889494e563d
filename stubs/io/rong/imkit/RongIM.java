package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * Stand-in for the Rong IM kit (not served by any registry). There is no chat cloud here and no
 * chat screen: connect accepts any non-empty token, and opening a conversation only records it in
 * a list kept in the process (newest first, no duplicates), which the app's message tab lists.
 */
public class RongIM {

    private static RongIM instance;
    private static UserInfoProvider userInfoProvider;

    private final List<Conversation> conversations = new ArrayList<Conversation>();
    private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /** Nothing to set up: there is no chat cloud to reach. */
    public static void init(Context ctx) {
    }

    public static synchronized RongIM getInstance() {
        if (instance == null) {
            instance = new RongIM();
        }
        return instance;
    }

    /** Answers on the main thread: onSuccess with the token as the user id, or onTokenIncorrect for an empty token. */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                } else {
                    // The token itself becomes the user id, where Rong IM gives the id that its
                    // server holds for the token.
                    callback.onSuccess(token);
                }
            }
        });
    }

    /**
     * isCacheUserInfo is ignored, so the provider is asked again on every startConversation,
     * whether or not the flag asks Rong IM to cache the info.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
    }

    /** No message reaches this process, so the listener is never called. */
    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    /** Records the conversation at the front of the list; reopening moves it there. */
    public void startConversation(Context ctx, Conversation.ConversationType type, String targetId, String title) {
        for (Iterator<Conversation> it = conversations.iterator(); it.hasNext(); ) {
            Conversation c = it.next();
            if (c.getConversationType() == type && TextUtils.equals(c.getTargetId(), targetId)) {
                it.remove();
            }
        }
        conversations.add(0, new Conversation(type, targetId, title));
        if (userInfoProvider != null) {
            UserInfo userInfo = userInfoProvider.getUserInfo(targetId);
            if (userInfo != null) {
                refreshUserInfoCache(userInfo);
            }
        }
    }

    /** The conversations opened in this process, newest first. */
    public List<Conversation> getConversationList() {
        return new ArrayList<Conversation>(conversations);
    }

    /** The user info last given by the provider or refreshUserInfoCache, or null. */
    public UserInfo getUserInfo(String userId) {
        return userInfoCache.get(userId);
    }
}
