/*
 * Fills the screen with the send-message layout and wires its send button, which reads the typed
 * text and trims it.
 */
package com.garlelix.browser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelix.browser.R;

public class Rightpage extends LinearLayout{
	
	TextView msg_content,msg_send;
	Context mContext;
	
	/**
	 * The context is kept in mContext for the toast that the click listener shows.
	 */
	public Rightpage(Context context) {
		super(context);
		mContext = context;
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LayoutInflater.from(context).inflate(R.layout.layout_sendmessage, this);
		msg_content = (TextView) findViewById(R.id.msg_content);
		msg_send = (TextView) findViewById(R.id.msg_send);
		msg_send.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String msg = msg_content.getText().toString().trim();
				// Blank or whitespace-only input shows the sendmsg toast. Non-blank text does
				// nothing here.
				if(msg.equals("")){
					// The toast text comes from the sendmsg string resource.
					Toast.makeText(mContext, getResources().getString(R.string.sendmsg), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

}
