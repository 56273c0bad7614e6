/*
 * Declares, with no implementation, what a paging view needs from its data source: page count and
 * titles, creating and removing page objects in a container, matching views to objects, the
 * primary item, update calls and saved state.
 */
package app.pager;

import android.database.DataSetObservable;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    /**
     * Observers of data changes register on this observable, which every subclass shares.
     */
    public final DataSetObservable observable = new DataSetObservable();

    public abstract void destroyItem(ViewGroup container, int position, Object item);

    public abstract void finishUpdate(ViewGroup container);

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract boolean isViewFromObject(View view, Object item);

    public abstract void restoreState(Parcelable state, ClassLoader loader);

    public abstract Parcelable saveState();

    public abstract void setPrimaryItem(ViewGroup container, int position, Object item);

    public abstract void startUpdate(ViewGroup container);

    public abstract CharSequence getPageTitle(int position);
}
