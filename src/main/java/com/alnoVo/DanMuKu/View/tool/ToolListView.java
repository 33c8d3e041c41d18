/*
 * Keeps one list of strings behind an ArrayAdapter: showTools rebuilds it from ToolAbilities, and
 * the MessageCenter listener for event 1019 runs showTools again. The listener is added in the
 * constructor and removed in onDestroy, so the page keeps receiving updates until it is destroyed.
 */
package com.alnoVo.DanMuKu.View.tool;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.MessageCenter;
import com.alnoVo.DanMuKu.Main.MessageListener;
import com.alnoVo.DanMuKu.Tool.ToolAbilities;
import com.alnoVo.DanMuKu.View.BaseActionBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 1301: the tools the user holds, one line each, or a line saying there are none; refreshed
 * when the tools change (event 1019).
 */
public class ToolListView extends BaseActionBarView implements MessageListener {

    /**
     * This is the adapter's backing list; it is cleared and refilled in place, so the adapter
     * always sees the same list object.
     */
    private List<String> rows;
    private ArrayAdapter<String> adapter;

    public ToolListView(Context context, Object data) {
        super(context, data);
        setActionBarTitle(getResString(R.string.title_tools));
        setupActionBar();
        rows = new ArrayList<String>();
        adapter = new ArrayAdapter<String>(context, R.layout.float_list_item, rows);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        setContentWidget(list);
        showTools();
        MessageCenter.getInstance().addListener(1019, this);
    }

    private void showTools() {
        rows.clear();
        // Only ids 1 to 5 are checked. For example, if only tools 2 and 4 are held, two tool_item
        // rows are built, with 2 and 4 as their numbers.
        for (int toolId = 1; toolId <= 5; toolId++) {
            if (ToolAbilities.hasAbility(ToolAbilities.toAbilityFlag(toolId))) {
                rows.add(getContext().getString(R.string.tool_item, toolId));
            }
        }
        if (rows.isEmpty()) {
            rows.add(getResString(R.string.no_tools));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMessage(int msgId, Object... data) {
        showTools();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageCenter.getInstance().removeListener(1019, this);
    }
}
