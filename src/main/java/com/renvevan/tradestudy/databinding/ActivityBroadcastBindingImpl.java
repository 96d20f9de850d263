/*
 * Concrete binding for the broadcast screen: looks every view up by id under the root and passes
 * them to ActivityBroadcastBinding in its parameter order.
 */
package com.renvevan.tradestudy.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

import com.renvevan.tradestudy.R;

public class ActivityBroadcastBindingImpl extends ActivityBroadcastBinding {
    public ActivityBroadcastBindingImpl(DataBindingComponent bindingComponent, View root) {
        // No observable local fields. An id missing from the layout gives a null field here rather
        // than an error.
        super(bindingComponent, root, 0,
                root.findViewById(R.id.broadLayout), root.findViewById(R.id.menuBarLayout), root.findViewById(R.id.menuBarTextView),
                root.findViewById(R.id.broadCam), root.findViewById(R.id.broadChat), root.findViewById(R.id.volumeControl),
                root.findViewById(R.id.chatList), root.findViewById(R.id.chatControl), root.findViewById(R.id.chatListDown),
                root.findViewById(R.id.chatListUp), root.findViewById(R.id.setChatListAlpha), root.findViewById(R.id.chatArea),
                root.findViewById(R.id.editChat), root.findViewById(R.id.sendBtn));
    }
}
