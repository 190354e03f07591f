package app.glitch.camera;

import android.widget.SeekBar;

/**
 * Hands a user's drag on an intensity bar to setIntensity, as progress / 100.
 */
abstract class IntensitySeekListener implements SeekBar.OnSeekBarChangeListener {

    abstract void setIntensity(float intensity);

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            setIntensity((float) progress / 100);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
