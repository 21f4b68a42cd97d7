/*
 * Builds list rows through the ItemListener and reuses recycled rows. A new row is created and
 * tagged with a holder; a recycled row carrying that tag first gets rebindView. Both kinds then
 * get bindView.
 */
package oms.mmc.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import oms.mmc.R;

/**
 * 缓存View Holder工厂
 */
public class ViewHolderAdapter<T> extends BaseListAdapter<T> {

    public ViewHolderAdapter(LayoutInflater inflater, ItemListener<T> factory) {
        super(inflater, factory);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder rh;

        // The holder tag marks rows this adapter made; a row without it is rebuilt, not reused.
        if (convertView != null && convertView.getTag(R.id.tag_holder_default) instanceof ViewHolder) {
            rh = (ViewHolder) convertView.getTag(R.id.tag_holder_default);

            this.factory.rebindView(convertView, getItem(position));
        } else {
            rh = new ViewHolder();
            convertView = factory.createView(inflater, position, getItem(position));

            rh.view = convertView;
            convertView.setTag(R.id.tag_holder_default, rh);
        }

        this.factory.bindView(rh.view, position, getItem(position));
        return convertView;
    }

    /**
     * Holds only the row view, stored under the tag_holder_default tag.
     */
    private static class ViewHolder {
        public View view;
    }
}
