/*
 * Shows each Friends entry's name, dz and sj in a row with a checkbox, and writes checkbox changes
 * back into that entry's ischeck flag. Rows are recycled through a ViewHolderContact tag that
 * caches the four views.
 */
package com.fenvevia.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvevia.entity.Friends;
import com.fenvevia.inter.ViewHolderContact;
import com.prireren.activity.R;

import java.util.List;

public class Frendlistadapt extends BaseAdapter {
    private Context context=null;
    private LayoutInflater inflater=null;
    List<Friends> persons;
    public Frendlistadapt(Context context,List<Friends> persons){
        this.context=context;
        this.persons=persons;
        inflater=LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return persons.size();
    }
    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderContact contactHolder=null;
        if (convertView==null) {
            contactHolder=new ViewHolderContact();
            convertView=inflater.inflate(R.layout.invite_history_list_item,null);
            contactHolder.contact_name_tv=(TextView) convertView.findViewById(R.id.tv_f_name);
            contactHolder.contact_phone_tv=(TextView) convertView.findViewById(R.id.tv_wz);
            contactHolder.contact_tag=(TextView) convertView.findViewById(R.id.tv_sj);
            contactHolder.contact_ischeck_cb=(CheckBox) convertView.findViewById(R.id.cb_f);
            convertView.setTag(contactHolder);
        }else {
            contactHolder=(ViewHolderContact) convertView.getTag();
        }
        contactHolder.contact_name_tv.setText(persons.get(position).getName());
        contactHolder.contact_phone_tv.setText(persons.get(position).getDz());
        contactHolder.contact_tag.setText(persons.get(position).getSj());
        // The listener is replaced before setChecked below. Otherwise, when a recycled row is
        // restored, the old listener would fire for the position that view last showed and
        // overwrite that entry's flag with this entry's state.
        contactHolder.contact_ischeck_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                // position is captured per bind. The setChecked call just below also fires this
                // listener, which simply writes the same value back.
                persons.get(position).setIscheck(isChecked);
            }
        });
        contactHolder.contact_ischeck_cb.setChecked(persons.get(position).isIscheck());
        return convertView;
    }
}
