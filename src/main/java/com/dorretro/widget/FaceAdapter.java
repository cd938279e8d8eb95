/*
 * Supplies one image cell per smiley name in Face.faceNames, each showing the drawable that Face's
 * map gives for that name.
 */
package com.dorretro.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorretro.R;
import com.dorretro.util.SmileyParser;

import java.util.HashMap;

public class FaceAdapter extends BaseAdapter {
    private HashMap<String, Integer> faces;
    private String[] faceNames;
    private Context context;

    /**
     * init runs before Face.faceNames is read, and that read can be what first loads Face, whose
     * static initializer takes the text list from the parser instance.
     */
    public FaceAdapter(Context context) {

    	SmileyParser.init(context);

    	this.context = context;
        faceNames = Face.faceNames;
        faces = Face.getfaces(context);
    }

    @Override
    public int getCount() {
        return (faceNames==null)?0:faceNames.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the smiley name.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ImageView ivImageView = null;

		// The tag holds the ImageView directly rather than a holder object.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_smiley, null);
			ivImageView = (ImageView) convertView.findViewById(R.id.smiley_imageview_iv);
			convertView.setTag(ivImageView);
		} else {
			ivImageView = (ImageView) convertView.getTag();
		}

        
        // Set the proper image
        if(faces.containsKey(Face.faceNames[position])) {
            // The lookup is keyed by the name at this position; a name with no mapped resource
            // leaves the image unchanged.
            ivImageView.setImageResource(faces.get(Face.faceNames[position]));
        }
        
        return convertView;
    }

}
