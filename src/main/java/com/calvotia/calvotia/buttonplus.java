/*
 * Compound view that inflates the buttonplus layout into this LinearLayout and keeps references to
 * its image and label children. Each public setter forwards to one of those two children, so
 * callers can change the image and the text without looking up the inner views. Both references
 * are set in the attribute constructor, so the setters work only after construction.
 */
package com.calvotia.calvotia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class buttonplus extends LinearLayout {
	
	
	   //Layout
	   private ImageView buttonplusimage;
	   private TextView buttonpluslabel;
	   
	   /**
	    * Inflates the same children as the attribute constructor.
	    */
	   public buttonplus(Context context) {
	      this(context, null);
	   }
	   
	   public buttonplus (Context context,  AttributeSet attrs) {
	      // Passing this as the inflate root attaches the layout's children to this LinearLayout.
	      // Because of that, the findViewById lookups below must come after inflate, or they would
	      // find nothing.
	      super(context, attrs);
	      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      inflater.inflate(R.layout.buttonplus, this);
	      
	      buttonplusimage = (ImageView) findViewById (R.id.buttonplusimage);
	      buttonpluslabel = (TextView) findViewById (R.id.buttonpluslabel);
	   }
	   
	   public void setScaleType(ImageView.ScaleType scaletype) {
		   	buttonplusimage.setScaleType(scaletype);
	   }
	   
	   public void setImageResource(int image) {
		   	buttonplusimage.setImageResource(image);
	   }
	   
	   public void setImageDrawable(Drawable image) {
		   	buttonplusimage.setImageDrawable(image);
	   }
	   
	   public void setTextViewText(CharSequence charsequence) {
		   buttonpluslabel.setText(charsequence);
	   }
	   
	}
