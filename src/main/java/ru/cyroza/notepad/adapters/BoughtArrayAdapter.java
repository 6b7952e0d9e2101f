/*
 * Binds each purchase row of a shopping list. A tick toggles the done flag and the strike-through,
 * an up arrow swaps the item with the one above it, and a delete button removes it from the
 * database and the list. Reorder and delete change the backing list and then call
 * BuyActivity.refresh(), while the tick changes the row directly.
 */
package ru.cyroza.notepad.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.cyroza.notepad.BuyActivity;
import ru.cyroza.notepad.DataBaseHelper;
import ru.cyroza.notepad.R;
import ru.cyroza.notepad.models.BuyModel;

public class BoughtArrayAdapter extends ArrayAdapter<BuyModel> {
    private final Activity context;
    private final ArrayList<BuyModel> obj;

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        public TextView title,str1;
        public ImageView iv1,iv2,iv3;
    }

    public BoughtArrayAdapter(Activity context, ArrayList<BuyModel> obj) {
        super(context, R.layout.rowobj2, obj);
        this.context = context;
        this.obj = obj;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final ViewHolder holder;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.rowobj2, null, true);
            holder = new ViewHolder();
            holder.title = (TextView) rowView.findViewById(R.id.title);
            holder.str1 = (TextView) rowView.findViewById(R.id.str1);
            holder.iv1 = (ImageView) rowView.findViewById(R.id.imageView1);
            holder.iv2 = (ImageView) rowView.findViewById(R.id.imageView2);
            holder.iv3 = (ImageView) rowView.findViewById(R.id.imageView3); 

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        final BuyModel item = obj.get(position);
        final DataBaseHelper dh = DataBaseHelper.getHelper(context);
        // Rows are recycled, so both branches set the icon and explicitly clear or add the
        // strike-through flag. Otherwise a reused row could keep the previous item's state.
        if(item.getisDone() == 0){
            holder.iv1.setBackgroundResource(R.drawable.no_tick);
            holder.title.setPaintFlags(holder.title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            holder.iv1.setBackgroundResource(R.drawable.tick);
            holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    holder.iv1.setOnClickListener(new View.OnClickListener(){

        @Override
        public void onClick(View arg0) {
            // The toggle sets the flag on this adapter's item and on the entry at the same index
            // of BuyActivity.item, and redraws only this row.
            if(item.getisDone() == 0){
            holder.iv1.setBackgroundResource(R.drawable.tick);
            item.setisDone(1);
            BuyActivity.item.get(position).setisDone(1);
            holder.title.setText(item.getName());
            holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
            holder.iv1.setBackgroundResource(R.drawable.no_tick);
            item.setisDone(0);
            holder.title.setPaintFlags(holder.title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            BuyActivity.item.get(position).setisDone(0);
            }

        }});
    holder.iv2.setOnClickListener(new View.OnClickListener(){

        @Override
        public void onClick(View arg0) {
            if(position != 0) {
            // Inserting a copy above shifts the original down by one, so the original is removed
            // at position+1. For example, [A,B,C] at position 2 becomes [A,C,B,C] and then
            // [A,C,B]. The top row has nothing above it and is left unchanged.
            obj.add(position-1, obj.get(position));
            obj.remove(position+1);
			BuyActivity.refresh();
            }
            }});
    holder.iv3.setOnClickListener(new View.OnClickListener(){

        @Override
        public void onClick(View arg0) {

                    // The database row is found by list id and name, which are read before the
                    // item is removed from the list.
                    dh.removeBuy(obj.get(position).getListId(), obj.get(position).getName());
                    obj.remove(position);
                    BuyActivity.refresh();

            }});
        holder.title.setText(item.getName());

        // A value of -1 means the quantity or price is unset. Quantity 3 and price 50 show "Qty -
        // 3 price - 50", only one set value shows just that value, and neither hides the line.
        // VISIBLE is set each time because a recycled row may have been hidden.
        if(item.getQuantity()!=-1){
            holder.str1.setText("Qty - "+ item.getQuantity());
            holder.str1.setVisibility(View.VISIBLE);
        }
        if(item.getPrice()!= -1){
            holder.str1.setText("Price - "+ item.getPrice());
            holder.str1.setVisibility(View.VISIBLE);
        }
        if(item.getQuantity()!=-1 &&item.getPrice()!=-1){        	
            holder.str1.setVisibility(View.VISIBLE);
        holder.str1.setText("Qty - "+ item.getQuantity()+" price - " + item.getPrice());
        }
        if(item.getQuantity()==-1 && item.getPrice() == -1){
         holder.str1.setVisibility(View.GONE);
        }






        return rowView;
    }
}
