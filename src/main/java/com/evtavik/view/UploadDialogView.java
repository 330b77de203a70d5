/*
 * Inflates view_upload_dialog and exposes its progress bar. getView must run before setProg, since
 * it is what finds progressBar1.
 */
package com.evtavik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.evtavik.R;

public class UploadDialogView {

	Context context;
	View v;
	ProgressBar progressBar1;
	
	public View getView(Context context){
		this.context = context;
		int layout = R.layout.view_upload_dialog;
		v = LayoutInflater.from(context).inflate(layout, null);
		initView();
		return v;
	}
	
	private void initView(){
		progressBar1 = (ProgressBar) v.findViewById(R.id.progressBar1);
	}
			
	/**
	 * Throws NullPointerException if getView has not run yet.
	 */
	public void setProg(int prog){
		progressBar1.setProgress(prog);
	}
}
