/*
 * Shows a dialog with an optional title and a plain list of labels, each paired with an integer
 * action id, and reports the id of a tapped row to a listener. addMenuVoice appends the label to
 * the adapter and the id to actionsList together, so a row's position is also its index in
 * actionsList. The listener can be set at any time before a tap; with none set, taps do nothing.
 */
package com.mileren.hellotxt;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ContextMenuDialog extends Dialog {
    private static final String TAG = "ContextMenuDialog";
    Context mContext;
    ArrayAdapter<String> menuItemsAdapter;
    ArrayList<Integer> actionsList = new ArrayList<Integer>();

    public ContextMenuDialog(Context context, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = context;
        menuItemsAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1);

        setContentView(R.layout.dialog_context_menu);

        TextView tvTitle = (TextView) findViewById(R.id.tvCtxTitle);
        // A null or empty title hides the title view with GONE, so it takes no space in the
        // layout.
        if (title != null && !title.equals("")) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        ListView list = (ListView) findViewById(R.id.lvCtxItems);
        list.setAdapter(menuItemsAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                if (mOnCtxMenuActionTakenListener != null) {
                    // The position indexes actionsList directly. This only holds because
                    // addMenuVoice adds the id and the label in the same call and order.
                    mOnCtxMenuActionTakenListener.onCtxMenuActionTaken(actionsList.get(position));
                }
            }
        });
    }

    public void setOnActionTakenListener(OnCtxMenuActionTakenListener listener) {
        mOnCtxMenuActionTakenListener = listener;
    }

    public void addMenuVoice(String value, int actionId) {
        // The id is appended alongside the label so that both lists keep the same length. For
        // example, the third addMenuVoice call fills index 2 in each.
        actionsList.add(actionId);
        menuItemsAdapter.add(value);
    }

    public interface OnCtxMenuActionTakenListener {
        public void onCtxMenuActionTaken(int actionId);
    }

    private OnCtxMenuActionTakenListener mOnCtxMenuActionTakenListener;
}
