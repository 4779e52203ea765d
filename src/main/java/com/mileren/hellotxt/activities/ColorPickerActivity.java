package com.mileren.hellotxt.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mileren.hellotxt.R;
import com.mileren.hellotxt.colorwidget.ColorCircle;
import com.mileren.hellotxt.colorwidget.ColorSlider;
import com.mileren.hellotxt.colorwidget.OnColorChangedListener;
import com.mileren.hellotxt.res.Constant;

/** This Activity permits the user to choose a color.
 *  It returns the integer of the chosen color in the Constant.EXTRA_COLOR element
 *  of the Intent.
 */
public class ColorPickerActivity extends Activity implements OnColorChangedListener {
    Intent mIntent;
    ColorCircle mColorCircle;
    ColorSlider mSaturation;
    ColorSlider mValue;
    /**
     * The last color reported by any widget. This is what the "Use" button returns.
     */
    int _ActualColor;

 	/** Methods related to user interactivity */

	private final View.OnClickListener mButtonListener = new View.OnClickListener() {
		
		public void onClick(View view) {
			int id = view.getId();
			switch(id) {
				case R.id.tvUsed:
					// "Use" returns the color with RESULT_OK. The home image cancels, so the
					// caller keeps its own color.
					mIntent.putExtra(Constant.EXTRA_COLOR, _ActualColor);
					setResult(Activity.RESULT_OK, mIntent);
					goHome();
					break;
				case R.id.imgHomed:
					setResult(Activity.RESULT_CANCELED, mIntent);
					goHome();
					break;
			}
		}
	};


	/**
	 * This class only define what needs to be persisted
	 */
	class ColorPickerState {
		int mColor;
	}

    /**   activity Methods   */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.colorpicker);
        int color;

        mIntent = this.getIntent();
        if(mIntent == null){
                mIntent = new Intent();
        }

        // Non-null only after a configuration change such as rotation. On a fresh start the color
        // comes from the Intent instead.
        ColorPickerState savedState = (ColorPickerState)getLastNonConfigurationInstance();
        if (savedState != null) {
            //restore the color for screen rotation
            color = savedState.mColor;
            this._ActualColor = savedState.mColor;
        } else {
        	// Opaque black is used when the caller passed no Constant.EXTRA_COLOR extra.
        	color = mIntent.getIntExtra(Constant.EXTRA_COLOR, 0xFF000000);
        	//Setting for the first time (use parent activity color)
            this._ActualColor = mIntent.getIntExtra(Constant.EXTRA_COLOR, 0xFF000000);
        }

        mColorCircle = (ColorCircle)findViewById(R.id.colorcircle);
        mColorCircle.setOnColorChangedListener(this);
        mColorCircle.setColor(color);

        mSaturation = (ColorSlider)findViewById(R.id.saturation);
        mSaturation.setOnColorChangedListener(this);
        // The saturation slider runs from the color to black. The value slider below runs from
        // white to the color.
        mSaturation.setColors(color, 0xFF000000);

        mValue = (ColorSlider)findViewById(R.id.value);
        mValue.setOnColorChangedListener(this);
        mValue.setColors(0xFFFFFFFF, color);

        /** Set listener for the title button */
        ImageView imgHomed = (ImageView)this.findViewById(R.id.imgHomed);
        ((TextView)this.findViewById(R.id.tvUsed)).setOnClickListener(mButtonListener);

        /**Cancel Dialog*/
        imgHomed.setOnClickListener(mButtonListener);
    }

	/** Closes this Activity. */
	private void goHome() {
		finish();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		ColorPickerState state = new ColorPickerState();
		// The circle's color is saved rather than _ActualColor. Slider changes are written back
		// into the circle, so the two match.
		state.mColor = mColorCircle.getColor();
		return state;
	}

	public int toGray(int _drawColor) {
		int a = Color.alpha(_drawColor);
		int r = Color.red(_drawColor);
		int g = Color.green(_drawColor);
		int b = Color.blue(_drawColor);

		// The integer average truncates: r=10, g=20, b=31 gives 61/3 = 20. Alpha is kept
		// unchanged.
		final int x = (r + g + b) / 3;
		final int newColor = Color.argb(a, x, x, x);
		return newColor;
	}


    /**
     * Each source widget updates the others but not itself. A change on the value slider leaves
     * both sliders' ranges as they were.
     */
    public void onColorChanged(View view, int color) {
        if (view == mColorCircle) {
            this._ActualColor = color;
        	mValue.setColors(0xFFFFFFFF, color);
            mSaturation.setColors(color, 0xFF000000);
        } else if (view == mSaturation) {
            this._ActualColor = color;
            mColorCircle.setColor(color);
            mValue.setColors(0xFFFFFFFF, color);
        } else if (view == mValue) {
            this._ActualColor = color;
            mColorCircle.setColor(color);
        }
    }

	//returns the picked color to the caller
	public void onColorPicked(View view, int color) {
        // Returns the color passed in, not _ActualColor.
        mIntent.putExtra(Constant.EXTRA_COLOR, color);
        this.setResult(Activity.RESULT_OK, mIntent);
        this.finish();
	}
}
