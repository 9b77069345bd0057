/*
 * When the action row is tapped, toggles one formula's favorite state, saves the id set to shared
 * preferences and refreshes the button.
 */
package formula;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydxky.oww.formulaassistant.MainActivity;

import java.util.HashSet;

public final class FavoriteClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final FormulaItem formula;
    public final LinearLayout container;
    public final ImageView favoriteIcon;
    public final TextView favoriteLabel;

    public FavoriteClickListener(MainActivity activity, FormulaItem formula,
                                 LinearLayout container, ImageView favoriteIcon,
                                 TextView favoriteLabel) {
        this.activity = activity;
        this.formula = formula;
        this.container = container;
        this.favoriteIcon = favoriteIcon;
        this.favoriteLabel = favoriteLabel;
    }

    @Override
    public void onClick(View v) {
        HashSet<String> ids = activity.loadFavorites();
        // Set.add returns false when the id is already present, so a tap on a favorite removes it.
        // Together the add and remove act as a toggle.
        if (!ids.add(formula.itemId)) ids.remove(formula.itemId);
        // A new HashSet copy is written, and apply saves it asynchronously without blocking the
        // click.
        activity.getSharedPreferences("formula_favorites", Context.MODE_PRIVATE).edit().putStringSet("ids", new HashSet<>(ids)).apply();
        // Cached result pages are dropped so that favorites lists rebuild with the new membership
        // instead of showing old results.
        activity.formulaCache.clear();
        activity.updateFavoriteButton(container, favoriteIcon, favoriteLabel, formula.itemId);
    }
}
