// Stand-in for the RongCloud IM lib's Conversation: the conversation types.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        GROUP
    }
}
