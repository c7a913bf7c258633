/*
 * Dialog listing strings as radio rows and reporting the chosen row's index when OK is pressed.
 * setData supplies the list, and on creation the adapter is attached and the first row is marked
 * checked, so pressing OK without a change reports position 0. Cancel closes without a callback,
 * and both buttons close the dialog.
 */
package com.lormetec.wrongbook.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.lormetec.wrongbook.R;

import java.util.List;

public class DialogSingleChoice extends DialogBase {

    private ListView lv_content;

    private List<String> mDataList;

    private ContentAdapter mAdapter;
    private Button bt_show;

    public DialogSingleChoice(Context context) {
        super(context);
    }

    /**
     * The adapter reads this field on every call but is not told when it changes, so set it before
     * the dialog is first shown; null gives an empty list.
     */
    public void setData(List<String> list) {
        mDataList = list;
    }

    @Override
    protected View getContentView() {

        View vRes = getLayoutInflater().inflate(R.layout.dialog_single_choice, null);
        lv_content = vRes.findViewById(R.id.lv_content);

        mAdapter = new ContentAdapter();
        lv_content.setAdapter(mAdapter);
        // Skipped for an empty or null list, where row 0 does not exist.
        if (mAdapter.getCount() > 0) {
            lv_content.setItemChecked(0, true);
        }
        setBaseDialogDismissListener(new BaseDialogDismissListener() {
            @Override
            public boolean onDialogDismiss(boolean isOkButton) {
                if (isOkButton) {
                    if (mListener != null) {

                        int position = lv_content.getCheckedItemPosition();
                        // With no row checked, nothing is reported.
                        if (ListView.INVALID_POSITION == position) {

                        } else {
                            if (mListener != null) {
                                mListener.onChecked(position);
                            }
                        }
                    }
                }
                return true;
            }
        });

        return vRes;
    }

    public class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated only when no convertView is given, and its SingleChoiceView is
            // kept in a ViewHolder tag so that reused rows skip findViewById.
            View vRes = convertView;
            ViewHolder holder;
            if (vRes == null) {
                vRes = getLayoutInflater().inflate(R.layout.list_item_single_choice_new, null);
                holder = new ViewHolder();

                holder.scv_content = vRes.findViewById(R.id.scv_content);

                vRes.setTag(holder);

            } else {
                holder = (ViewHolder) vRes.getTag();

            }
            holder.scv_content.setText(mDataList.get(position));
            // Only row 0 is set checked here; other rows keep whatever radio state they were
            // inflated or recycled with.
            if (position == 0) {
                holder.scv_content.setChecked(true);
            }
            return vRes;
        }

        public class ViewHolder {
            SingleChoiceView scv_content;
        }



    }

    @Override
    protected boolean shouldShowButtonOk() {
        return true;
    }

    @Override
    protected boolean shouldShowButtonCancel() {
        return true;
    }


    public void setOnSingleChoiceListener(OnSingleChoiceListener listener) {
        mListener = listener;
    }

    private OnSingleChoiceListener mListener;

    public interface OnSingleChoiceListener {
        void onChecked(int position);
    }
}
