/*
 * Maps layout resource ids and view tags to generated binding classes. A layout id is first
 * translated through INTERNAL_LAYOUT_ID_LOOKUP to a small local constant, then the root view's tag
 * picks the binding class. Tags map back to layout ids through InnerLayoutIdLookup, and BR ids map
 * to names through InnerBrLookup. Static initializers fill all three tables before any call.
 */
package com.renvevan.tradestudy;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.renvevan.tradestudy.databinding.ActivityBroadcastBindingImpl;
import com.renvevan.tradestudy.databinding.ItemChatBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_ACTIVITYBROADCAST = 1;
    private static final int LAYOUT_ITEMCHAT = 2;
    /**
     * SparseIntArray.get returns 0 for an unknown key, which is why the local constants start at
     * 1.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // A result of 0 means the layout id is not one of these two layouts, so null is returned
        // and the caller can ask another mapper.
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            } else {
                switch(localizedLayoutId) {
                    case LAYOUT_ACTIVITYBROADCAST:
                        // The tag must match exactly; for example, a view tagged
                        // "layout/item_chat_0" passed with activity_broadcast's id throws below
                        // instead of binding.
                        if ("layout/activity_broadcast_0".equals(tag)) {
                            return new ActivityBroadcastBindingImpl(bindingComponent, view);
                        }

                        throw new IllegalArgumentException("The tag for activity_broadcast is invalid. Received: " + tag);
                    case LAYOUT_ITEMCHAT:
                        if ("layout/item_chat_0".equals(tag)) {
                            return new ItemChatBindingImpl(bindingComponent, view);
                        }

                        throw new IllegalArgumentException("The tag for item_chat is invalid. Received: " + tag);
                    default:
                        return null;
                }
            }
        } else {
            return null;
        }
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views != null && views.length != 0) {
            // No layout here is bound from a view array: a known layout whose first view has no
            // tag throws, and every other case returns null.
            if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
            return null;
        } else {
            return null;
        }
    }

    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        } else {
            Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
            // An unknown tag maps to 0, the same "not found" value the layout lookup uses.
            return tmpVal == null ? 0 : tmpVal;
        }
    }

    public String convertBrIdToString(int localId) {
        // Returns null for any id other than 0, because SparseArray.get yields null for an absent
        // key.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList(1);
        // Adds the library's base-adapter mapper so ids from that module are also resolved.
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_broadcast, LAYOUT_ACTIVITYBROADCAST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_chat, LAYOUT_ITEMCHAT);
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap(2);

        static {
            sKeys.put("layout/activity_broadcast_0", R.layout.activity_broadcast);
            sKeys.put("layout/item_chat_0", R.layout.item_chat);
        }
    }

    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray(1);

        static {
            sKeys.put(0, "_all");
        }
    }
}
