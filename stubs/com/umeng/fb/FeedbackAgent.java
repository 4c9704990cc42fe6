// Stand-in for Umeng feedback's FeedbackAgent: one conversation per process, kept in memory, and
// a plain feedback screen (ConversationActivity).
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
    private static final Conversation conversation = new Conversation();
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public Conversation getDefaultConversation() {
        return conversation;
    }

    public void sync() {
        conversation.sync(null);
    }

    public void closeAudioFeedback() {
    }

    public void startFeedbackActivity() {
        context.startActivity(new Intent(context, ConversationActivity.class));
    }
}
