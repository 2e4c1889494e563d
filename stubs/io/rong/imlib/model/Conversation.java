package io.rong.imlib.model;

/**
 * Stand-in for a Rong IM conversation (not served by any registry): one entry of
 * io.rong.imkit.RongIM#getConversationList().
 */
public class Conversation {

    /**
     * Only PRIVATE; Rong IM also has group, chat room, system and other types.
     */
    public enum ConversationType {
        PRIVATE
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final String conversationTitle;

    public Conversation(ConversationType conversationType, String targetId, String conversationTitle) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.conversationTitle = conversationTitle;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }
}
