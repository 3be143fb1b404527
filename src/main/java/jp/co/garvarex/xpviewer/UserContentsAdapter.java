/*
 * List adapter that draws each UserContents row with only its name, and makes rows with a license
 * count of 0 grey and unselectable.
 */
package jp.co.garvarex.xpviewer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class UserContentsAdapter extends ArrayAdapter<UserContents> {

    public UserContentsAdapter( Context context, int resource, List<UserContents> objects ) {
        super( context, resource, objects );
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        UserContents contents = getItem( position );

        if ( convertView == null ) {
            // Inflates with no parent when there is no recycled row. A recycled row is filled
            // again, so every property set below must be set on each call.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_contents_row, null);
        }

        if ( convertView != null ) {
            TextView title = (TextView)convertView.findViewById( R.id.titleText );
            title.setText( contents.getName() );

            if ( contents.getLicenseCount() == 0 ) {
                title.setTextColor( Color.LTGRAY );
            } else {
                title.setTextColor( Color.BLACK );
            }

            convertView.setBackgroundColor( Color.WHITE );
            // The tag holds the row's UserContents, so a click handler can read the item from the
            // view.
            convertView.setTag( contents );
        }

        return convertView;
    }

    @Override
    public boolean isEnabled( int position ) {
        UserContents contents = getItem( position );
        // A count of 0 disables the row. Any other count, including the default -1, enables it.
        return (contents.getLicenseCount() == 0 ? false : true );
    }
}
