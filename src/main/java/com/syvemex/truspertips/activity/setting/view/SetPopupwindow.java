/*
 * Builds a bottom-anchored dialog from the popupxml layout, which holds five image views and a
 * done button that all share one click handler. The constructor inflates the layout, sizes each
 * image from the screen width, and makes the window span the full screen width at the bottom,
 * closing on an outside touch. Callers register a DialogViewOnclickListener and then call
 * dialogShow. A click then closes the dialog and hands the clicked view's id to that listener.
 */
package com.syvemex.truspertips.activity.setting.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.syvemex.truspertips.R;

/**
 * <p/>
 * dialog 弹出框
 */
public class SetPopupwindow implements View.OnClickListener {
    private Activity activity;
    private Context context;
    private Dialog dialog;
    private DialogViewOnclickListener dialogViewOnclickListener;
    public void setDialogViewOnclickListener(DialogViewOnclickListener dialogViewOnclickListener) {
        this.dialogViewOnclickListener = dialogViewOnclickListener;
    }

    private View image1,image2,image3,image4,image5;
    private View button;
    public SetPopupwindow(Activity activity,Context context){
        this.activity=activity;
        this.context=context;
        init();
    }

    private void init() {
        dialog = new Dialog(activity, R.style.Share_Bottom_Dialog);
        View linearLayout= LinearLayout.inflate(context, R.layout.popupxml,null);
        image1=linearLayout.findViewById(R.id.popupimage1);
        image2=linearLayout.findViewById(R.id.popupimage2);
        image3=linearLayout.findViewById(R.id.popupimage3);
        image4=linearLayout.findViewById(R.id.popupimage4);
        image5=linearLayout.findViewById(R.id.popupimage5);
        button=linearLayout.findViewById(R.id.buttondones);
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        image4.setOnClickListener(this);
        image5.setOnClickListener(this);
        button.setOnClickListener(this);
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        // Two image columns share the screen width minus 80 dp, and the height keeps a 34:10
        // ratio; for example, 1080 px at density 3 gives (1080-240)/2 = 420 wide and 420*10/34 =
        // 123 high after integer truncation.
        int width= (int) ((dm.widthPixels-dm.density*80)/2);
        int height=(width*10/34);
        setp(image1,width,height);
        setp(image2,width,height);
        setp(image3,width,height);
        setp(image4,width,height);
        setp(image5,width,height);
        dialog.setContentView(linearLayout);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;

        lp.width = dm.widthPixels;
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
    }

    public  void setp(View view,int width,int height){
        // The cast needs the view's layout params to be LinearLayout.LayoutParams, so each image
        // must sit directly inside a LinearLayout in the layout.
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height=height;
        layoutParams.width=width;
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
       // With no listener registered, clicks are ignored and the dialog stays open; otherwise the
       // dialog is cancelled before the id is forwarded.
       if(dialogViewOnclickListener!=null){
           dialogCancle();
           dialogViewOnclickListener.onClick(v.getId());
       }
    }

    public interface DialogViewOnclickListener {
        void onClick(int id);
    }

    /**
     * dialog显示
     */
    public void dialogShow() {
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * dialog取消
     */
    public void dialogCancle() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
        }
    }
    /**
     * Reads the dialog created in the constructor, which is assigned once and kept for the
     * lifetime of this object.
     */
    public boolean isShow(){
        return dialog.isShowing();
    }
}
