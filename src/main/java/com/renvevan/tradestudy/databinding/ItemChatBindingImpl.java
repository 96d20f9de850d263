package com.renvevan.tradestudy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Binding of layout/item_chat; ChatAdapter looks its views up itself.
 */
public class ItemChatBindingImpl extends ViewDataBinding {
    public ItemChatBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
