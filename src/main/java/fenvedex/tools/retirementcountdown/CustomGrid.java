/*
 * Adapter that gives a grid one cell per Theme in the given vector, showing the theme's name and
 * image along with a lock icon. The first three positions never show the lock; each later one
 * shows it unless the default preferences hold true under that theme's SKU.
 */
package fenvedex.tools.retirementcountdown;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.Vector;

public class CustomGrid extends BaseAdapter{
    private Context mContext;
    private final Vector<Theme> themes;
    private SharedPreferences sP;

    public CustomGrid(Context c,Vector<Theme> themes ) {
        mContext = c;
        this.themes = themes;
        sP = PreferenceManager.getDefaultSharedPreferences(c);
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled cell keeps its old lock state until the branches below set it, and every
        // position 0 or above sets it.
        if (convertView == null) {
            grid = inflater.inflate(R.layout.grid_single, null);

        } else {
            grid = convertView;
        }
        TextView textView =  grid.findViewById(R.id.grid_text);
        ImageView imageView = grid.findViewById(R.id.grid_image);
        ImageView lockImageView = grid.findViewById(R.id.lock);
        // The first three themes are free; the others are locked until bought
        if (position>=0&&position<3) {
            lockImageView.setVisibility(View.INVISIBLE);
        } else if (position>=3) {
            String keyRemoveAds = themes.get(position).getSKU();
            // A missing key reads as false, so a theme stays locked until true is stored under its
            // SKU; for example, position 3 with nothing stored shows the lock.
            boolean keyRemoveAdsValue = sP.getBoolean(keyRemoveAds, false);

            if (keyRemoveAdsValue) {
                lockImageView.setVisibility(View.INVISIBLE);
            } else {
                lockImageView.setVisibility(View.VISIBLE);
            }
        }
        textView.setText(themes.get(position).getName());
        imageView.setImageResource(themes.get(position).getImage());


        return grid;
    }
}
