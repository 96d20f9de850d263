/*
 * Feeds chat messages to a list view. The constructor takes the message list from the application
 * singleton, getCount, getItem and getView read it by position, and add appends to it. Each row
 * shows sender, text and time, with the text tinted by the message's own RGB values. When the
 * current user's level string is "10", the sender name is also coloured by that sender's level,
 * looked up in the application's user table.
 */
package com.renvevan.tradestudy.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvevan.tradestudy.R;
import com.renvevan.tradestudy.data.Chatting_data;
import com.renvevan.tradestudy.libs.MyApplication;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {

    private Context context;
    /**
     * Replaced in the constructor by whatever GetChattingData returns. getCount reports its size
     * and getView reads it by position, so every row index refers to this list.
     */
    public ArrayList<Chatting_data> messageDatas = new ArrayList<>();
    public ChatAdapter(Context context) {
        this.context = context;
        messageDatas = MyApplication.getInstance().GetChattingData();
    }

    @Override
    public int getCount() {
        return messageDatas.size();
    }

    @Override
    public Chatting_data getItem(int position) {
        return messageDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a message only while entries are
        // appended and never inserted or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list offers no recycled view. A recycled row still
        // holds its old texts, which is why every text field is set again below.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_chat, parent, false);
        }

        TextView nameTextView = convertView.findViewById(R.id.nameTextView);
        TextView messageTextView = convertView.findViewById(R.id.messageTextView);
        TextView timeTextView = convertView.findViewById(R.id.timeTextView);

        Chatting_data messageData = messageDatas.get(position);

        // The message text colour is built from the message's three channel values; for example
        // 255, 0, 0 gives pure red.
        int ncolor = Color.rgb(messageData.getnR(), messageData.getnG(), messageData.getnB());

        // An empty sender shows only " : ". A sender "abc" shows " [ abc ] : ".
        if(messageData.strSender.equals(""))
            nameTextView.setText(" : ");
        else
            nameTextView.setText(String.format(" [ %s ] : ", messageData.strSender));

        messageTextView.setText(messageData.strText);
        messageTextView.setTextColor(ncolor);

        timeTextView.setText(messageData.strSender_Time);

        //등급별 컬러부여
        if(MyApplication.getInstance().m_strUserLevel.equals("10")) {
            // A sender missing from m_tblUsers falls back to level "0", which reaches the final
            // branch and reuses the message's own colour.
            String strLevel = "0";
            String strMemId = messageData.strSender;
            if (MyApplication.getInstance().m_tblUsers.containsKey(strMemId)) {
                strLevel = MyApplication.getInstance().m_tblUsers.get(strMemId).toString();
            }

            // Level strings map to name colours: "10" red, "3" purple (128, 0, 255), "7" or "1"
            // blue, "2" grey. For example, a sender stored with level "7" gets 0, 0, 255.
            if (strLevel.equals("10")) {
                int color = Color.rgb(255, 0, 0);
                nameTextView.setTextColor(color);
            } else if (strLevel.equals("3")) {
                int color = Color.rgb(128, 0, 255);
                nameTextView.setTextColor(color);
            } else if (strLevel.equals("7") || strLevel.equals("1")) {
                int color = Color.rgb(0, 0, 255);
                nameTextView.setTextColor(color);
            } else if (strLevel.equals("2")) {
                int color = Color.rgb(128, 128, 128);
                nameTextView.setTextColor(color);
            } else {
                int color = Color.rgb(messageData.getnR(), messageData.getnG(), messageData.getnB());
                nameTextView.setTextColor(color);
            }
        }

        return convertView;
    }
    /**
     * Appends without notifying the view, so the caller must call notifyDataSetChanged before the
     * new row appears.
     */
    public void add(Chatting_data messageData) {
        messageDatas.add(messageData);
    }

}
