/*
 * Shows the recent-contacts list and, when opened to forward content, turns a tap into a
 * confirmation dialog instead of opening a chat. onCreate reads the forward flags from the
 * launching intent and the IS_INTRANSIT preference before super.onCreate runs. onItemClick then
 * routes users, groups and department members. On confirm, the dialogs push a forwarding event on
 * AndroidEventManager with the chosen id and name, plus the stored large-photo path when a large
 * photo is forwarded. They then clear ShowChatPhotosActivity.LARGEPHOTOTOINTRANSIT, return
 * RESULT_OK and finish.
 */
package com.garbenor.gocom.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.zx.R;

public class RecentUserActivity extends RecentUserBaseActivity {

	private int mRequestCodeAddAddressBook;
	private boolean isIntransit;
	private String strIntransit;
	private boolean islargephototointransit;
	private String largePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isIntransit=getIntent().getBooleanExtra("isintransit", false);
		islargephototointransit=getIntent().getBooleanExtra("islargephototointransit", false);
		// The value "intransit" selects the forward dialog for group taps; the user path uses the
		// intent flags instead.
		strIntransit=SharedPreferenceManager.getSharedPreferences(this).getString(SharedPreferenceManager.IS_INTRANSIT, "");
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isIntransit=false;
		islargephototointransit=false;
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);

		ba.mTitleTextStringId = R.string.recent_select;
		
		ba.mAddBackButton = true;
		
	}
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == mRequestCodeAddAddressBook){
			mEditText.setText(null);
			
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if(obj != null){
			if(obj instanceof User){
				User user = (User)obj;
				// If either intent flag is set, a user tap opens the forward dialog instead of a
				// single chat; the large-photo path is re-read from preferences on each tap.
				if(isIntransit || islargephototointransit){
					largePath=SharedPreferenceManager.getSharedPreferences(this).getString(SharedPreferenceManager.LARGEPHOTOPATH, "");
					showIntransitDialog(RecentUserActivity.this, user.getId(), user.getName());
				}else{
					SingleChatActivity.launch(RecentUserActivity.this, user.getId(), user.getName());
				}
			}else if(obj instanceof Group){
				Group group = (Group)obj;
				// Groups decide by the stored preference string or the static field on
				// ShowChatPhotosActivity, not by the intent flags.
				if(strIntransit.equals("intransit") || ShowChatPhotosActivity.LARGEPHOTOTOINTRANSIT.equals("largephototointransit") ){
					largePath=SharedPreferenceManager.getSharedPreferences(this).getString(SharedPreferenceManager.LARGEPHOTOPATH, "");
					dismissXProgressDialog();
					showIntransitDialogList(RecentUserActivity.this, group.getId(), group.getName());
					// Clearing the preference stops a later launch from starting in forward mode;
					// the in-memory strIntransit keeps its value.
					SharedPreferenceManager.getSharedPreferences(this).edit().putString(SharedPreferenceManager.IS_INTRANSIT, "").commit();
				}else{
					GroupChatActivity.launch(RecentUserActivity.this, group.getId(), group.getName());
				}
			}else if(obj instanceof Departmember){
				Departmember dm = (Departmember)obj;
				// Department members open their details whether or not forwarding is active.
				launchDepartmemberDetails(dm);
			}
		}
	}
	
	public void showIntransitDialogList(Context context, final String fromid,
			final String name) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setTitle(R.string.intransitto);
		dlg.setMessage(name);
		dlg.setCancelable(false);
		dlg.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The large-photo event also carries largePath; otherwise only the group id and
				// name are sent.
				if(islargephototointransit){
					AndroidEventManager.getInstance().pushEvent(EventCode.LARGE_INTRANSIT_FROMGROUP, fromid,name,largePath);
				}else{
					AndroidEventManager.getInstance().pushEvent(EventCode.INTRANSIT_FROMGROUP, fromid,name);
				}
				// Reset so a later activity does not take the large-photo forward path again.
				ShowChatPhotosActivity.LARGEPHOTOTOINTRANSIT="";
				setResult(RESULT_OK);
				finish();
			}
		});
		dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The preference was cleared when the dialog opened, so setting this again keeps
				// the next group tap in forward mode.
				strIntransit="intransit";
				dialog.dismiss();
			}
		});
		dlg.create().show();

	}	
	
	public void showIntransitDialog(Context context, final String fromid,
			final String name) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setTitle(R.string.intransitto);
		dlg.setMessage(name);
		dlg.setCancelable(false);
		dlg.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// isIntransit is checked first, so if both flags are set the plain forward event
				// is sent and the large-photo event is not.
				if(isIntransit){
					AndroidEventManager.getInstance().pushEvent(EventCode.INTRANSIT_FROMSINGLE, fromid,name);
				}else if(islargephototointransit){
					AndroidEventManager.getInstance().pushEvent(EventCode.LARGE_INTRANSIT_FROMSINGLE, fromid,name,largePath);
				}
				ShowChatPhotosActivity.LARGEPHOTOTOINTRANSIT="";
				setResult(RESULT_OK);
				finish();
			}
		});
		dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dlg.create().show();

	}	
	
}
