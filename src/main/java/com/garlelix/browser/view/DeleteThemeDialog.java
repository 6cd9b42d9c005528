/*
 * Asks the user to confirm deleting a theme and, on OK, removes the matching row from TABLE_SKIN.
 * It then signals the caller through the Handler it was given. The cancel button only closes the
 * dialog.
 */
package com.garlelix.browser.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garlelix.browser.R;
import com.garlelix.browser.httputil.MSQLiteOpenHelper;

public class DeleteThemeDialog extends Dialog implements View.OnClickListener {
	private Context context;

	private TextView bt_cancel;
	private TextView ok;
	private TextView warnTxt;
	private TextView warncontent;
	private String name;
	private Handler handler;

	public static final String PUTURL = "url";

	public final static int ProgressDialog = 1024;
	public final static int ProgressDialogLong = 1025;
	public final static int DOWN_ERROR = 404;
	public final static int g_download_url = 0x15;
	public final static int DONE = 3838;

	/**
	 * name selects the row to delete, and handler receives message 1 after a successful delete.
	 */
	public DeleteThemeDialog(Context context, String name, Handler handler) {
		super(context);
		this.context = context;
		this.name = name;
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_wanshanziliao_dialog);

		warncontent = (TextView) findViewById(R.id.warncontent);
		// The layout's second text line is hidden, so only the single confirmation sentence is
		// shown.
		warncontent.setVisibility(View.INVISIBLE);
		warnTxt = (TextView) findViewById(R.id.warnTxt);
		warnTxt.setText("确定删除该主题！");
		bt_cancel = (TextView) findViewById(R.id.bt_cancel);
		ok = (TextView) findViewById(R.id.dialogOK);
		ok.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel:
			DeleteThemeDialog.this.dismiss();
			break;
		case R.id.dialogOK:
			// With a null name nothing is deleted and the dialog just closes.
			if (name != null) {
				try {
					MSQLiteOpenHelper sqLiteOpenHelper = new MSQLiteOpenHelper(
							context);
					// The helper's shared static database handle is set to this helper's database
					// before delete is called.
					MSQLiteOpenHelper.mSQLiteDatabase = sqLiteOpenHelper
							.getReadableDatabase();
					
					sqLiteOpenHelper.delete("TABLE_SKIN", "name", name);
					sqLiteOpenHelper.getReadableDatabase().close();
					// Message 1 is sent only when the delete and close finish without throwing. On
					// an exception nothing is sent, but the dialog still closes at the dismiss
					// call.
					handler.sendEmptyMessage(1);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			dismiss();
			break;

		default:
			break;
		}

	}

}
