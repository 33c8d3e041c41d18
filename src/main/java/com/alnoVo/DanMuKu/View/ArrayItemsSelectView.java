/*
 * Lists an ArrayData's values for a single choice and writes the tapped position back into that
 * same object before returning to the previous page.
 */
package com.alnoVo.DanMuKu.View;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.Main.DanMuModels;
import com.alnoVo.DanMuKu.Main.DanmuViewManager;

/**
 * Pages 1108 and 1206: choosing one of the values of an ArrayData, its index checked. A tap sets
 * the index and goes back.
 */
public class ArrayItemsSelectView extends BaseActionBarView {

    public ArrayItemsSelectView(Context context, final DanMuModels.ArrayData data) {
        super(context, data);
        setupActionBar();
        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(context, R.layout.float_list_item, data.values));
        // Marks the current index, so the list opens with it checked.
        list.setItemChecked(data.index, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // data is the caller's object, so the new index is what the caller reads once this
                // page is gone.
                data.index = position;
                DanmuViewManager.goBack();
            }
        });
        setContentWidget(list);
    }
}
