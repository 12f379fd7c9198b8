/*
 * Shows a horizontal row of radio buttons, one per pager page, marking the current page.
 * setPageIndicator rebuilds the row and checks the first button. setCurrentPageIndicator is called
 * afterwards with a page index to move the check, and the RadioGroup keeps only one button
 * checked.
 */
package ru.fendabex.KapukiKanuki.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ru.fendabex.KapukiKanuki.R;
import ru.fendabex.KapukiKanuki.utils.Utils;

public class PageIndicatorView extends RadioGroup{

	int pageCount;
	Context cnt;
	
	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		cnt = context;
		this.setOrientation(RadioGroup.HORIZONTAL); 
	}
	
	public void setPageIndicator(int pageCount_){
		
			// Clearing first leaves getChildCount at 0, so the rebuild runs whenever pageCount is
			// positive. With 0 or less the row stays empty and getChildAt(0) is never reached.
			this.removeAllViews();
	        this.pageCount = pageCount_;
	        
	        if(this.getChildCount() < this.pageCount) {
	        	
	            for (int i = 0; i < this.pageCount; i++) {
	                RadioButton v = getRadioBtn(i);
	                this.addView(v);
	            }

	            RadioButton rBtn = (RadioButton)this.getChildAt(0);
		        rBtn.setChecked(true);
	        }
	}
	
	public void setCurrentPageIndicator(int num_){
		
        // num_ must lie in 0..pageCount-1, because getChildAt returns null outside that range and
        // setChecked would then throw.
        RadioButton rBtn = (RadioButton)this.getChildAt(num_);
        rBtn.setChecked(true);
	}
	
	private RadioButton getRadioBtn(int index) {
		RadioButton radioButton = new RadioButton(this.getContext());
        
        // The 35 by 35 size is passed in raw pixels, while the margins below are computed through
        // Utils.getValInDp.
        RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(35, 35);
        radioButton.setLayoutParams(param);
        
        int margin = Utils.getValInDp(this.getContext(), 2.5f);
        // param is the same object already set on the button, so margins set after setLayoutParams
        // still apply at the next layout pass.
        param.setMargins(margin, 0, margin, 0);
        
		radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.radiobtn));
        
        // The tag stores the button's page index.
        radioButton.setTag(index);
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                	int pos = (Integer) buttonView.getTag();
                }
            }
        });
        
        return radioButton;
	}
}
