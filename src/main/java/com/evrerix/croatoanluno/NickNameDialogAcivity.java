/*
 * Shows a non-cancelable dialog from the nickname layout. Its button stores the entered text under
 * "nickname" in the Quasalio.PREFS preferences, passes it to Quasalio.nati.SetNickNameWrite and
 * then finishes the activity. Input is filtered to letters and digits.
 */
package com.evrerix.croatoanluno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.regex.Pattern;

public class NickNameDialogAcivity extends Activity{


	EditText nickNameEdit;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE); 
		View layout = inflater.inflate(R.layout.nickname,  
		               (ViewGroup)findViewById(R.id.layout_root));  
		AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
		aDialog.setCancelable(false);
		aDialog.setView(layout);
		aDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
                EditText nickNameText = (EditText)((AlertDialog) dialog).findViewById(R.id.NickNameText);
                getSharedPreferences(Quasalio.PREFS, MODE_PRIVATE).edit()
                		.putString("nickname", nickNameText.getText().toString()).commit();
                try{
                	// The preference is already committed, so a failing native call leaves the
                	// nickname saved.
                	Quasalio.nati.SetNickNameWrite(nickNameText.getText().toString());
                }catch(Exception e){}
				finish();
			}
		});
		AlertDialog ad = aDialog.create();
		ad.show();
		
		// The dialog's views exist only once it is shown, so the lookup must come after show().
		nickNameEdit = (EditText)ad.findViewById(R.id.NickNameText);
		
		// Input is limited to letters and digits, at most 20 characters.
		nickNameEdit.setFilters(new InputFilter[]{filterAlphaNum,new InputFilter.LengthFilter(20)});
	}
	

	protected InputFilter filterAlphaNum = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Each inserted chunk is tested whole: typing "ab1" passes, while pasting "ab-1" is
			// dropped entirely. A deletion passes an empty source, which fails the + match, and
			// returning "" still lets the deletion stand.
			Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$"); 

			if (!ps.matcher(source).matches()) { 
				return ""; 
			} 

			return null; 
		}
	};

}
