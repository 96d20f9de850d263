/*
 * Declares the broadcast screen's views as public final fields of a ViewDataBinding, so other code
 * can reach them without looking them up. A subclass finds each view and hands all fourteen to the
 * protected constructor. The constructor stores them once, and they never change after that.
 */
package com.renvevan.tradestudy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Views of layout/activity_broadcast, as the data binding compiler would expose them.
 */
public abstract class ActivityBroadcastBinding extends ViewDataBinding {
    /**
     * Container whose first child the tests expect to be the BroadcastDrawView.
     */
    public final FrameLayout broadLayout;
    public final LinearLayout menuBarLayout;
    public final TextView menuBarTextView;
    public final ImageButton broadCam;
    public final ImageButton broadChat;
    public final ImageButton volumeControl;
    public final ListView chatList;
    public final FrameLayout chatControl;
    public final TextView chatListDown;
    public final TextView chatListUp;
    public final Button setChatListAlpha;
    public final LinearLayout chatArea;
    public final EditText editChat;
    public final Button sendBtn;

    /**
     * Parameters arrive in the same order as the fields. Several share a type (two FrameLayouts,
     * two LinearLayouts, three ImageButtons, three TextViews, two Buttons), so a swapped argument
     * still compiles but binds the wrong view.
     */
    protected ActivityBroadcastBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                       FrameLayout broadLayout, LinearLayout menuBarLayout, TextView menuBarTextView,
                                       ImageButton broadCam, ImageButton broadChat, ImageButton volumeControl,
                                       ListView chatList, FrameLayout chatControl, TextView chatListDown, TextView chatListUp,
                                       Button setChatListAlpha, LinearLayout chatArea, EditText editChat, Button sendBtn) {
        // ActivityBroadcastBindingImpl passes 0 for _localFieldCount.
        super(_bindingComponent, _root, _localFieldCount);
        this.broadLayout = broadLayout;
        this.menuBarLayout = menuBarLayout;
        this.menuBarTextView = menuBarTextView;
        this.broadCam = broadCam;
        this.broadChat = broadChat;
        this.volumeControl = volumeControl;
        this.chatList = chatList;
        this.chatControl = chatControl;
        this.chatListDown = chatListDown;
        this.chatListUp = chatListUp;
        this.setChatListAlpha = setChatListAlpha;
        this.chatArea = chatArea;
        this.editChat = editChat;
        this.sendBtn = sendBtn;
    }
}
