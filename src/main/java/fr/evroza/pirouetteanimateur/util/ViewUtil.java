package fr.evroza.pirouetteanimateur.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * Vues construites par le code : cellules et séparateur des statistiques du jour, rafraîchissement
 * d'une mise en page, et "slide" simulé sur la liste de pointage.
 */
public class ViewUtil {

    /**
     * Trait horizontal de 1 dp occupant la cellule (column, row) de la grille des statistiques.
     */
    public static View createSeparatorForStat(Context context, int column, int row) {
        View separateur = new View(context);
        separateur.setBackgroundColor(Color.LTGRAY);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(row), GridLayout.spec(column));
        params.height = dpToPx(context, 1);
        params.setGravity(Gravity.FILL_HORIZONTAL);
        params.topMargin = dpToPx(context, 4);
        params.bottomMargin = dpToPx(context, 4);
        separateur.setLayoutParams(params);
        return separateur;
    }

    /**
     * Cellule (column, row) de la grille des statistiques. nombre met le texte en gras, aligné à
     * droite, comme un effectif ; sinon c'est un libellé aligné à gauche.
     */
    public static TextView createTextViewForStat(Context context, int column, int row, String texte, boolean nombre) {
        TextView textView = new TextView(context);
        textView.setText(texte);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(row), GridLayout.spec(column));
        int marge = dpToPx(context, 4);
        params.setMargins(marge, marge, marge, marge);
        if (nombre) {
            textView.setTypeface(null, Typeface.BOLD);
            params.setGravity(Gravity.END);
        } else {
            params.setGravity(Gravity.START);
        }
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * Redemande la mesure et le dessin de la vue après l'ajout de vues filles.
     */
    public static void refreshLayoutParams(View view) {
        view.requestLayout();
        view.invalidate();
    }

    /**
     * Glisse le doigt vers le haut au milieu de la vue puis le ramène à son point de départ : la
     * liste bouge un peu et revient. Le déplacement dépasse le seuil de défilement, donc aucune
     * ligne ne reçoit de clic.
     */
    public static void simulateSwipeEvent(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        float distance = 3 * ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        long downTime = SystemClock.uptimeMillis();
        envoyer(view, downTime, downTime, MotionEvent.ACTION_DOWN, x, y);
        envoyer(view, downTime, downTime + 100, MotionEvent.ACTION_MOVE, x, y - distance);
        // Mouvements et relâché espacés de plus de 100 ms : vitesse nulle, pas de lancer.
        envoyer(view, downTime, downTime + 300, MotionEvent.ACTION_MOVE, x, y);
        envoyer(view, downTime, downTime + 600, MotionEvent.ACTION_UP, x, y);
    }

    private static void envoyer(View view, long downTime, long eventTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
