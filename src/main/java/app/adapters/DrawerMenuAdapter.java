/*
 * Feeds a navigation drawer list from DrawerMenuItem entries, some of which are divider markers,
 * and adds one trailing spacer row that has no backing item. getCount reports one more than the
 * list size. getView returns bare spacer Views for dividers and for the trailing slot, and
 * inflates or reuses a tagged DrawerMenuHolder for real entries. isEnabled and areAllItemsEnabled
 * stop taps on dividers and on the spacer. Each holder keeps the layout's original text colors, so
 * an untinted item can restore them after the same holder showed a tinted one.
 */
package app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.goviet.passenger.R;

import java.util.ArrayList;
import java.util.List;

public class DrawerMenuAdapter extends BaseAdapter {

    /**
     * The caller's list. The trailing spacer is not stored here; it exists only as index
     * menuItems.size().
     */
    private final List<DrawerMenuItem> menuItems;
    private final Context context;

    public DrawerMenuAdapter(ArrayList<DrawerMenuItem> menuItems, Context context) {
        this.menuItems = menuItems;
        this.context = context;
    }

    private static class DrawerMenuHolder {

        ImageView iconView;
        TextView titleView;
        TextView infoView;
        /**
         * Default color lists captured from the freshly inflated layout. bind uses them to undo a
         * tint when the holder is reused for an untinted item.
         */
        ColorStateList titleColors;
        ColorStateList infoColors;

        DrawerMenuHolder(View itemView) {
            this.iconView = itemView.findViewById(R.id.menuIcon);
            this.titleView = itemView.findViewById(R.id.menu_title_txt);
            this.infoView = itemView.findViewById(R.id.menu_info_txt);
            this.titleColors = this.titleView.getTextColors();
            this.infoColors = this.infoView.getTextColors();
        }

        void bind(DrawerMenuItem menuItem) {
            iconView.setImageResource(menuItem.iconRes);
            titleView.setText(menuItem.title);
            // A null info hides the secondary line, while an empty string still leaves it visible.
            if (menuItem.info != null) {
                infoView.setText(menuItem.info);
                infoView.setVisibility(View.VISIBLE);
            } else {
                infoView.setVisibility(View.GONE);
            }
            // 0 means "no tint", so a color whose int value is 0 (fully transparent) cannot be
            // used as a tint.
            if (menuItem.tintColor != 0) {
                iconView.setColorFilter(menuItem.tintColor);
                titleView.setTextColor(menuItem.tintColor);
                infoView.setTextColor(menuItem.tintColor);
            } else {
                iconView.clearColorFilter();
                titleView.setTextColor(titleColors);
                infoView.setTextColor(infoColors);
            }
        }
    }

    @Override
    public int getCount() {
        // The extra 1 is the trailing spacer. For example, 5 items give a count of 6, and position
        // 5 is the spacer.
        return this.menuItems.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return this.menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the item's own id field. Every item made by createDivider reports 0.
        return this.menuItems.get(position).id;
    }

    /**
     * Dividers and the bottom spacer are not menu entries, so they take no taps.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // The size check keeps the spacer index away from menuItems.get. Dividers are then
        // excluded by their flag.
        return position < this.menuItems.size() && !this.menuItems.get(position).divider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Tạo divider cuối cùng cho toàn bộ menu
        if (position == this.menuItems.size()) {
            // Zero width with a height of 72dp plus 10dp in pixels, leaving blank room at the end
            // of the drawer.
            View divider = new View(context);
            divider.setLayoutParams(new android.view.ViewGroup.LayoutParams(0, context.getResources().getDimensionPixelSize(R.dimen.spacing_72dp) + context.getResources().getDimensionPixelSize(R.dimen.spacing_10dp)));
            return divider;
        } else {
            DrawerMenuItem menuItem = this.menuItems.get(position);
            // Xử lý divider
            if (menuItem.divider) {
                // Divider rows are bare Views with no holder tag, so they are never reused as
                // menu rows below.
                View divider = new View(context);
                divider.setLayoutParams(new android.view.ViewGroup.LayoutParams(0, context.getResources().getDimensionPixelSize(R.dimen.spacing_10dp)));
                return divider;
            }
            DrawerMenuHolder holder;
            // A convertView without a DrawerMenuHolder tag is a divider or spacer View. A fresh
            // row is inflated instead of binding into it.
            if (convertView == null || !(convertView.getTag() instanceof DrawerMenuHolder)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, null);
                holder = new DrawerMenuHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DrawerMenuHolder) convertView.getTag();
            }
            // Only real menu rows reach this point. Divider items returned earlier, and the spacer
            // is handled in the first branch.
            if (holder != null) {
                holder.bind(menuItem);
            }
        }
        return convertView;
    }

    /**
     * Holds the data for one drawer row. id, iconRes, title and info are package-visible and read
     * by the holder, while the tint and the divider flag change only through setTintColor and
     * createDivider.
     */
    public static class DrawerMenuItem {

        int id;
        int iconRes;
        String title;
        String info;
        private int tintColor = 0;
        private boolean divider;

        public DrawerMenuItem(int id, int iconRes, String title, String info) {
            this.id = id;
            this.iconRes = iconRes;
            this.title = title;
            this.info = info;
        }

        /**
         * Leaves info null, so the row hides its info line.
         */
        public DrawerMenuItem(int id, int iconRes, String title) {
            this.id = id;
            this.iconRes = iconRes;
            this.title = title;
        }

        /**
         * A divider carries id 0, icon 0 and no text. getView checks only its divider flag before
         * returning a 10dp spacer.
         */
        public static DrawerMenuItem createDivider() {
            DrawerMenuItem divider = new DrawerMenuItem(0, 0, null, null);
            divider.divider = true;
            return divider;
        }

        public int getId() {
            return this.id;
        }

        public void setTintColor(int tintColor) {
            this.tintColor = tintColor;
        }
    }
}
