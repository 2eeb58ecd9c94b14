/*
 * A vertical LinearLayout that fills its parent and, when constructed, inflates
 * R.layout.desklayout and adds it as its single child.
 */
package com.telrilio.dxwkj31;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class DesktopLayout extends LinearLayout {
    public  DesktopLayout(Context context){
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        LayoutInflater inflater= LayoutInflater.from(context);
        // Inflating with a null root drops the XML root's layout params, so addView gives the
        // child LinearLayout's default params.
        View view=inflater.inflate(R.layout.desklayout,null);
        this.addView(view);
    }

}
