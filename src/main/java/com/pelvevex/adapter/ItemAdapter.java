package com.pelvevex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvevex.holder.ItemHolder;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.ItemModel;
import com.evtavia.funnyvoicechanger.R;

import java.util.ArrayList;

/**
 * The voices grid; a tap sends {"ClickItem", position} and the selected voice's cell is marked.
 */
public class ItemAdapter extends BaseAdapter {
    private Activity mContext;
    private ArrayList<ItemModel> mData;
    private int mSelected;

    public ItemAdapter(Activity mContext, ArrayList<ItemModel> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    public void swapData(ArrayList<ItemModel> list, int selected) {
        mData = list;
        mSelected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ItemModel getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ItemHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_voice, parent, false);
            holder = new ItemHolder();
            holder.tvTitle = view.findViewById(R.id.tvTitle);
            holder.imgIcon = view.findViewById(R.id.imgIcon);
            holder.rellayout = view.findViewById(R.id.rellayout);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }
        ItemModel item = getItem(position);
        holder.tvTitle.setText(item.mTitle);
        holder.imgIcon.setImageResource(item.mID);
        holder.rellayout.setBackgroundResource(position == mSelected ? R.color.voice_selected : R.color.voice_normal);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterfaceUtils.sendEvent(new String[]{"ClickItem", String.valueOf(position)});
            }
        });
        return view;
    }
}
