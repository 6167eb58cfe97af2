/*
 * Builds a two-button message dialog from a layout and a dialog style, fills in the message and
 * button labels, and attaches the caller's click listeners. The dialog is returned unshown, so the
 * caller must call show().
 */
package com.lorvelix.qdmobile.postartist.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.qdmobile.postartist.R;

@SuppressLint({"InflateParams", "CutPasteId"})
public class DialogUtils {

	public static Dialog generateDialog(Context ctx, String content, String rightText, String leftText, View.OnClickListener rightListener, View.OnClickListener leftlistener) {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pa_global_alert_dialog_view, null);
		Dialog mAlertDialog = new Dialog( ctx,R.style.pa_PopDialog );
		mAlertDialog.setContentView(view);
		TextView tvContent=(TextView)view.findViewById(R.id.content_dialog);
		tvContent.setText(content);
		TextView rightbtn=(TextView)view.findViewById(R.id.tv_right);
		rightbtn.setText(rightText);
		rightbtn.setOnClickListener(rightListener);
		TextView leftbtn=(TextView)view.findViewById(R.id.tv_left);
		leftbtn.setOnClickListener(leftlistener);
		leftbtn.setText(leftText);
		// A tap outside dismisses it, but button clicks only run the given listeners, which must
		// dismiss the dialog themselves if needed.
		mAlertDialog.setCanceledOnTouchOutside(true);
		return  mAlertDialog;
	}
}
