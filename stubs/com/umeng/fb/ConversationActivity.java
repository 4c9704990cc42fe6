// Stand-in for Umeng feedback's feedback screen: lists the conversation and sends what the user
// types into it.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

/**
 * The screen is built in code with no layout resource, unlike Umeng's. Its sync passes no
 * listener, so no reply from the other side ever shows, and the list is redrawn only after the
 * user sends.
 */
public class ConversationActivity extends Activity {
    private Conversation conversation;
    private TextView tvReplies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        conversation = new FeedbackAgent(this).getDefaultConversation();
        tvReplies = new TextView(this);
        final EditText etReply = new EditText(this);
        etReply.setHint("请输入您的意见");
        Button btnSend = new Button(this);
        btnSend.setText("发送");
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etReply.getText().toString().trim();
                if (content.length() > 0) {
                    conversation.addUserReply(content);
                    conversation.sync(null);
                    etReply.setText("");
                    showReplies();
                }
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(tvReplies);
        layout.addView(etReply);
        layout.addView(btnSend);
        setContentView(layout);
        showReplies();
    }

    private void showReplies() {
        StringBuilder sb = new StringBuilder();
        for (Reply reply : conversation.getReplyList()) {
            sb.append(Reply.TYPE_USER_REPLY.equals(reply.type) ? "我：" : "客服：").append(reply.content).append('\n');
        }
        tvReplies.setText(sb);
    }
}
