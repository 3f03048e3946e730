/*
 * Lists pending group users with avatar, names and per-row action buttons. Each row shows either
 * accept and deny buttons or, once setAcceptBtnText has supplied a label, a single operation
 * button that asks for confirmation in a dialog; users whose id is in hiddenAcceptBtnIds get no
 * buttons. A button action removes the user from the adapter's list, reports the user and an
 * accepted flag to the AcceptListener, and refreshes the rows. Because setData and the constructor
 * keep the caller's list, these removals also change that list.
 */
package com.syvemex.truspertips.adpater.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.RoundImageView;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class GroupPendingUserListAdapter extends BaseAdapter {

    Context context;
    List<UserData> list;
    RequestOptions headerOptions= TaImageLoader.getHeaderOptions();

    /**
     * When non-null, rows show only the operation button, labelled with this text.
     */
    private String acceptBtnText;
    /**
     * User ids whose rows show none of the three action buttons.
     */
    private long[] hiddenAcceptBtnIds;
    private AcceptListener acceptListener;

    public GroupPendingUserListAdapter(Context context) {
        this.context=context;
    }

    public GroupPendingUserListAdapter(Context context, List<UserData> list) {
        this.context=context;
        this.list=list;
    }

    public void setAcceptListener(AcceptListener acceptListener) {
        this.acceptListener = acceptListener;
    }

    public void setAcceptBtnText(String acceptBtnText) {
        this.acceptBtnText = acceptBtnText;
    }

    public void setHiddenAcceptBtnIds(long[] hiddenAcceptBtnIds) {
        this.hiddenAcceptBtnIds = hiddenAcceptBtnIds;
    }

    public int getCount() {
        if (list==null) return 0;
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        ViewHolder holder;

        if (convertView != null&&convertView.getTag()!=null) {
            //view初始化
            view = convertView;
            holder = (ViewHolder) view.getTag();
        } else {
            //view初始化
            view = LayoutInflater.from(context).inflate(R.layout.group_pending_user_list_item, null);
            holder = new ViewHolder();
            //提升查询速度
            holder.head = (RoundImageView) view.findViewById(R.id.headImage);
            holder.firstName = (TextView) view.findViewById(R.id.first_name);
            holder.lastName = (TextView) view.findViewById(R.id.last_name);
            holder.acceptBtn = view.findViewById(R.id.acceptBtn);
            holder.denyBtn = view.findViewById(R.id.denyBtn);
            holder.operation = view.findViewById(R.id.operation);

            // Which buttons show is decided when a row is inflated and again on every bind: a set
            // accept text means the single operation button, otherwise accept and deny.
            if (acceptBtnText!=null){
                holder.operation.setVisibility(View.VISIBLE);
                holder.operation.setText(acceptBtnText);
                holder.denyBtn.setVisibility(View.GONE);
                holder.acceptBtn.setVisibility(View.GONE);
            }else{
                holder.operation.setVisibility(View.GONE);
                holder.denyBtn.setVisibility(View.VISIBLE);
                holder.acceptBtn.setVisibility(View.VISIBLE);
            }
        }

        //图片数据加载
        if (position < list.size()) {
            UserData tipData = list.get(position);

                holder.firstName.setText(tipData.getFirstName());
                holder.lastName.setText(tipData.getLastName());
                if (tipData.getMediaIdentifier() != null) {
                    TaImageLoader.load2(holder.head.getContext(), tipData.getMediaIdentifier().getMainURL(), holder.head,headerOptions);
                } else {
                    Glide.with(holder.head).clear(holder.head);
                    holder.head.setImageDrawable(null);
                }

                long userId = tipData.getUserId();
                // Visibility is reset on every bind because a recycled row may have had all of its
                // buttons hidden for a different user.
                holder.operation.setVisibility(acceptBtnText!=null ? View.VISIBLE : View.GONE);
                holder.denyBtn.setVisibility(acceptBtnText!=null ? View.GONE : View.VISIBLE);
                holder.acceptBtn.setVisibility(acceptBtnText!=null ? View.GONE : View.VISIBLE);
                if (hiddenAcceptBtnIds!=null&&hiddenAcceptBtnIds.length>0){
                    // A matching id overrides the defaults just set: with ids [7, 9], the row for
                    // user 9 shows no buttons.
                    for (long id : hiddenAcceptBtnIds) {
                        if (id==userId){
                            holder.operation.setVisibility(View.GONE);
                            holder.denyBtn.setVisibility(View.GONE);
                            holder.acceptBtn.setVisibility(View.GONE);
                            break;
                        }
                    }

                }

                // Listeners are replaced on every bind and capture this bind's position. After a
                // removal, notifyDataSetChanged rebinds the rows so later clicks use the shifted
                // positions, and the bounds check ignores clicks that arrive after the list has
                // shrunk.
                holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (list!=null&&position<list.size()){
                            // The user is removed before the listener is told, so the listener
                            // receives a user who is no longer in the adapter.
                            UserData userData = list.remove(position);
                            if (acceptListener!=null){
                                acceptListener.accept(userData,true);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });

            holder.operation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (list!=null&&position<list.size()){
                            // Without a listener the operation button does nothing, not even show
                            // the dialog.
                            if (acceptListener!=null){
                                CommonAlertDialog dlg=new CommonAlertDialog(context);
                                dlg.setContent("Are you sure want to remove this user from your group?");
                                dlg.setDialogMode(2);
                                dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                                    @Override
                                    public void onDialogButtonClickListener(int buttonID) {
                                        // Only the yes button removes and reports the user, as
                                        // accepted; any button dismisses the dialog.
                                        if(buttonID == CommonAlertDialog.BUTTON_YES){
                                            UserData userData = list.remove(position);
                                            acceptListener.accept(userData,true);
                                            notifyDataSetChanged();
                                        }
                                        dlg.dismiss();
                                    }
                                });
                                dlg.show();
                            }
                        }
                    }
                });

                holder.denyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (list!=null&&position<list.size()){
                            // Works like the accept button but reports the user with accepted set
                            // to false.
                            UserData userData = list.remove(position);
                            if (acceptListener!=null){
                                acceptListener.accept(userData,false);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });

        }

        return view;
    }

    /**
     * 优化ListView,{@link ViewHolder}存储
     */
    class ViewHolder {
        RoundImageView head;
        TextView firstName;
        TextView lastName;
        View acceptBtn;
        TextView operation;
        View denyBtn;
    }

    public void setData(List<UserData> Lists){
        // Keeps the caller's list rather than a copy, so button removals also shrink that list.
        this.list=Lists;
        notifyDataSetChanged();
    }

    public void addData(List<UserData> Lists){
        if(Lists==null) return;

        if(list==null){
            // addData appends at the end of the list, creating one first if none is set yet.
            list=new ArrayList<>();
        }

        list.addAll(Lists);
        notifyDataSetChanged();
    }

    public void itemClick(int position){
        // A missing list or an out-of-range position is ignored; otherwise the user's profile
        // opens by user id.
        if(list==null||position>=list.size()) return;

        UserData user=list.get(position);
        IntentManager.User.viewUserProfile(context, user.getUserId());
    }

    public interface AcceptListener{
        /**
         * accepted is true for the accept and operation buttons and false for the deny button.
         */
        void accept(UserData userData,boolean accepted);
    }

}
