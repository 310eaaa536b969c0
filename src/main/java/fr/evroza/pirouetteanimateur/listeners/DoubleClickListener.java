package fr.evroza.pirouetteanimateur.listeners;

import android.os.SystemClock;
import android.view.View;

/**
 * Distingue le simple et le double clic : un clic moins de 300 ms après le précédent est un double
 * clic, tout autre clic est un simple clic (appelé aussitôt, y compris le premier d'un double).
 */
public abstract class DoubleClickListener implements View.OnClickListener {

    private static final long DOUBLE_CLICK_TIME_DELTA = 300;

    /**
     * 0 tant qu'aucun clic n'attend son second.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            lastClickTime = 0;
            onDoubleClick(v);
        } else {
            lastClickTime = clickTime;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);

    public abstract void onDoubleClick(View v);
}
