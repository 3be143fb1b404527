/*
 * Shows a dialog for editing the stored mail address and password. It fills the two fields from
 * the default SharedPreferences and writes the edited text back under the same keys when the
 * positive button is pressed. Closing the dialog any other way saves nothing, so the stored values
 * stay as they were.
 */
package jp.co.garvarex.xpviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class UserInfoDialogFragment extends DialogFragment {
    /**
     * The inflated view is kept so the button's click listener can read the edited fields after
     * onCreateDialog has returned.
     */
    private View mContentView = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        View content = inflater.inflate(R.layout.user_info_dialog, null);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getActivity() );

        // Missing keys fall back to an empty string, so the fields start empty when nothing has
        // been saved yet.
        String mailAddress = prefs.getString( "mail_address", "" );
        String password = prefs.getString( "password", "" );

        EditText mailAddressEdit = (EditText)content.findViewById( R.id.mailAddress );
        mailAddressEdit.setText( mailAddress );

        EditText passwordEdit = (EditText)content.findViewById( R.id.password );
        passwordEdit.setText( password );

        builder.setView( content );

        builder.setMessage( "ユーザー情報" );

        mContentView = content;

        builder.setPositiveButton( "設定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getActivity() );

                // コントロールの値を取得
                EditText mailAddressEdit = (EditText)mContentView.findViewById( R.id.mailAddress );
                String mailAddress = mailAddressEdit.getText().toString();

                EditText passwordEdit = (EditText)mContentView.findViewById( R.id.password );
                String password = passwordEdit.getText().toString();

                // SharedPreferencesに保存
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("mail_address", mailAddress);
                editor.putString("password", password);
                // commit() writes synchronously, so both values are stored before this click
                // handler returns.
                editor.commit();
            }
        });

        return builder.create();
    }
}
