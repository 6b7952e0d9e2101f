/*
 * Binds the rows of notes inside the folder named by FolderDataActivity.name, showing the name,
 * the date and a type icon taken from the prefix of the note body. Each row gets a delete dialog
 * and a rename dialog. Both call DataBaseHelper with the note name and the folder name and then
 * call FolderDataActivity.update(). Each row also gets a dialog that adds the note to another
 * chosen folder. A boolean default preference keyed by the note name adjusts one of the row's
 * icons.
 */
package ru.cyroza.notepad.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import ru.cyroza.notepad.DataBaseHelper;
import ru.cyroza.notepad.FolderDataActivity;
import ru.cyroza.notepad.R;
import ru.cyroza.notepad.models.ObjectModel;

public class FolderObjectArrayAdapter extends ArrayAdapter<ObjectModel> {
    private final Activity context;
    private final ArrayList<ObjectModel> obj;

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        public TextView title,str1;
        public ImageView iv1,iv2,iv3,iv4,iv5,iv6;
    }

    public FolderObjectArrayAdapter(Activity context, ArrayList<ObjectModel> obj) {
        super(context, R.layout.rowobj, obj);
        this.context = context;
        this.obj = obj;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        Log.d("Test","view");
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.rowobj, null, true);
            holder = new ViewHolder();
            holder.title = (TextView) rowView.findViewById(R.id.title);
            holder.str1 = (TextView) rowView.findViewById(R.id.str1);
            holder.iv1 = (ImageView) rowView.findViewById(R.id.imageView1);
            holder.iv2 = (ImageView) rowView.findViewById(R.id.imageView2);
            holder.iv3 = (ImageView) rowView.findViewById(R.id.imageView3);
            holder.iv4 = (ImageView) rowView.findViewById(R.id.imageView4);
            holder.iv5 = (ImageView) rowView.findViewById(R.id.imageView5);
            holder.iv6 = (ImageView) rowView.findViewById(R.id.imageView6);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        ObjectModel item = obj.get(position);
        holder.title.setText(item.getName());
        holder.str1.setText(item.getDate());
        // The first matching prefix wins, and any other body gets the plain note icon. The body
        // must not be null, since startsWith is called on it.
        if(obj.get(position).getBody().startsWith("drawing")) holder.iv1.setImageResource(R.drawable.pic);
        else if(obj.get(position).getBody().startsWith("Camera")) holder.iv1.setImageResource(R.drawable.camera1);
        else if(obj.get(position).getBody().startsWith("PhotoText")) holder.iv1.setImageResource(R.drawable.textcamera);
        else if(obj.get(position).getBody().startsWith("GalleryText")) holder.iv1.setImageResource(R.drawable.icongallary);
        else if(obj.get(position).getBody().startsWith("Record")) holder.iv1.setImageResource(R.drawable.sound);
        else if(obj.get(position).getBody().startsWith("Shop")) holder.iv1.setImageResource(R.drawable.iconbasket);
        else if(obj.get(position).getBody().startsWith("Video")) holder.iv1.setImageResource(R.drawable.iconvideo);
        else holder.iv1.setImageResource(R.drawable.note);
        // One helper is fetched per bind and shared by the folder dialog's listeners below.
        final DataBaseHelper dh = DataBaseHelper.getHelper(context);
        if(dh.checkName(obj.get(position).getName())!= 0) holder.iv4.setVisibility(View.VISIBLE);
        else {
			if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(obj.get(position).getName(), false)){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.iv5.getLayoutParams();
			// 40 dp is converted to pixels using the display density and set as the icon's left
			// margin. For example, at density 2.0 this is 80 px.
			params.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics()), 0, 0, 0);
			holder.iv5.setLayoutParams(params); } holder.iv4.setVisibility(View.GONE); }
        holder.iv4.setVisibility(View.GONE);
        holder.iv6.setVisibility(View.GONE);
        holder.iv6.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
            	// The folder picker is a dialog built from the code4 layout that lists the
            	// helper's folders in reversed order.
            	final Dialog dialog = new Dialog(context);
            	dialog.setContentView(R.layout.code4);
            	dialog.setTitle(R.string.folder);
            	dialog.setCancelable(true);
            	ListView lv = (ListView)dialog.findViewById(R.id.listView1);
            	ArrayList<ObjectModel> folders = dh.getFolders();
            	Collections.reverse(folders);
                SimpleArrayAdapter sa = new SimpleArrayAdapter(context, folders);
                lv.setAdapter(sa);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The list is read and reversed again so that the clicked index arg2
						// points at the same folder that was displayed. This holds only if the
						// folders did not change while the dialog was open.
						ArrayList<ObjectModel> folders = dh.getFolders();
		            	Collections.reverse(folders);
						// The note at this row is added under the chosen folder's name, and the
						// dialog then closes.
						dh.addFolderData(obj.get(position), folders.get(arg2).getName());
						dialog.dismiss();
					}});
                dialog.show();
            	}});
        holder.iv2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
            	// Deletion waits for OK. Cancel and the back key do nothing, because the dialog is
            	// cancelable and the negative listener is empty.
            	AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.delete));
                builder.setMessage(context.getString(R.string.suredel));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	DataBaseHelper dh = DataBaseHelper.getHelper(context);
                    	// obj.get(position) is read when OK is pressed, using the position
                    	// captured at bind time, and the note is removed from the current folder
                    	// by its name.
                    	dh.removeFolderData(obj.get(position).getName(), FolderDataActivity.name);
                    	FolderDataActivity.update();
                    }});
                builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }});
                builder.setCancelable(true);
                builder.create();
                builder.show();
            }});
        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(obj.get(position).getName(), false)){
		holder.iv5.setVisibility(View.VISIBLE);
        }else {
        	holder.iv5.setVisibility(View.GONE);
        }
        
        holder.iv5.setVisibility(View.GONE);
        holder.iv3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Renaming opens a dialog holding a single EditText, prefilled with the current
                // name, inside a vertical layout.
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle(context.getString(R.string.setname));
                LinearLayout linear = new LinearLayout(context);
                linear.setOrientation(LinearLayout.VERTICAL);
                final EditText edit = new EditText(context);
                linear.addView(edit);
                alert.setView(linear);
                edit.setText(obj.get(position).getName());
                alert.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                        // The typed text is passed unchanged as the new name, together with the
                        // old name and the current folder name.
                        String newname = edit.getText().toString();
                        DataBaseHelper dh = DataBaseHelper.getHelper(context);
                        dh.updateFolderData(obj.get(position).getName(), newname, FolderDataActivity.name);
                        FolderDataActivity.update();
                    }});
                alert.setNegativeButton(context.getString(R.string.cancel),new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                    }});
                alert.show();
            }});
        return rowView;
    }
}
