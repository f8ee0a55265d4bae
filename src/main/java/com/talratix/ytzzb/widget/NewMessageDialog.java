/*
 * Tells the user how many messages are unread and opens the message list when they confirm. The
 * count is passed in as text through the constructor and inserted into the sentence when the
 * dialog is created. Back and outside taps are disabled, so the confirm button is the only way to
 * close the dialog.
 */
package com.talratix.ytzzb.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.MessageActivity;

public class NewMessageDialog extends Dialog{
    Context mContext;
    String contentMessage;
    /**
     * message is the unread count as text, shown as given without any formatting.
     */
    public  NewMessageDialog(Context context, String message){
        super(context, R.style.ProgressDialog);
        mContext = context;
        contentMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        TextView content = (TextView)findViewById(R.id.message_content);
        content.setText( "您有"+contentMessage+"条尚未阅读的消息通知");
        Button confirmButton = (Button)findViewById(R.id.message_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开消息列表
                Intent intent = new Intent(mContext, MessageActivity.class);
                mContext.startActivity(intent);
                NewMessageDialog.this.dismiss();
            }
        });
        // Disabling both cancel paths makes the user confirm, which always opens the message list.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }
}
