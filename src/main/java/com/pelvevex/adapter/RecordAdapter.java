/*
 * Feeds a list of ItemModel records into an Android list view, building or recycling one row per
 * record and filling its title and two detail texts. Each row's child views are looked up once and
 * kept in a GroupMainView tag, so recycled rows skip findViewById. Taps on the row, name or icon
 * post a ClickRecord event with the record's path through InterfaceUtils. The option button and
 * long presses on the icon or name open ViewDialog's option dialog for that record, and swap
 * replaces the whole list.
 */
package com.pelvevex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.holder.GroupMainView;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.model.ItemModel;
import com.evtavia.funnyvoicechanger.R;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {
    private Activity mContext;
    private ArrayList<ItemModel> mData;

    /**
     * Swaps in the new list by reference, not a copy, and asks the attached view to redraw, so
     * later getCount and getItem calls read it.
     */
    public void swap(ArrayList<ItemModel> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public RecordAdapter(Activity mContext, ArrayList<ItemModel> mData) {
        this.mContext = mContext;
        this.mData = mData;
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
        // The position doubles as the id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getDetail(view, getItem(i), i);
    }

    private View getDetail(View view, final ItemModel item, int position) {
        View mView;
        GroupMainView mHolder;
        // A null view means no row is free for reuse, so a new one is inflated and its children
        // cached; otherwise the recycled row and its tag holder are reused.
        if(view == null) {
            mHolder = new GroupMainView();
            mView = LayoutInflater.from(mContext).inflate(R.layout.group_detail_main, null);
            mHolder.tvName = mView.findViewById(R.id.tvName);
            mHolder.tvSize = mView.findViewById(R.id.tvSize);
            mHolder.tvDate = mView.findViewById(R.id.tvDate);
            mHolder.imgOption = mView.findViewById(R.id.imgOption);
            mHolder.imgIcon = mView.findViewById(R.id.imgIcon);
            mView.setTag(mHolder);
        }else {
            mView = view;
            mHolder = (GroupMainView) view.getTag();
        }

        mHolder.tvName.setText(item.mTitle);
        mHolder.tvDate.setText(item.mSize);
        mHolder.tvSize.setText(item.mTime);
        TouchEffectUtils.attach(mHolder.imgIcon);
        TouchEffectUtils.attach(mHolder.tvName);
        TouchEffectUtils.attach(mHolder.imgOption);
        // Listeners are set again on every bind because each closure captures this call's item,
        // and a recycled row would otherwise act on the record it first showed.
        mHolder.imgOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewDialog.showOptionDialog(mContext, item);
            }
        });
        mHolder.imgIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ViewDialog.showOptionDialog(mContext, item);
                // Returning true consumes the long press, so no click fires after it.
                return true;
            }
        });
        mHolder.tvName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ViewDialog.showOptionDialog(mContext, item);
                return true;
            }
        });

        mHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InterfaceUtils.sendEvent(new String[]{"ClickRecord", item.mPath});
            }
        });
        mHolder.imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InterfaceUtils.sendEvent(new String[]{"ClickRecord", item.mPath});
            }
        });
        // The whole row posts the same event, so taps outside the name and icon open the record
        // too.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InterfaceUtils.sendEvent(new String[]{"ClickRecord", item.mPath});
            }
        });

        return mView;
    }
}
