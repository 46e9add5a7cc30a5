/*
 * Base for a place row: it holds a name, a region code, a type and coordinates packed into one
 * int, decodes latitude and longitude from them, and binds the name, region line, favourite star
 * and buttons. Region and country names are loaded once from string-array resources into static
 * caches. The static flags from setFavoritesHidden and setButtonsHidden apply to every row and are
 * read only in clearViews, so a change shows on rows cleared afterwards.
 */
package eu.ol0.meteo.cells;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.ol0.framework.views.smartview.ListItem;
import eu.ol0.meteo.data.PlaceStore;

import java.io.Serializable;

import pl.mp107.eu.ol0.meteo.R;

public abstract class CellPlace extends ListItem implements Serializable
{
    private static transient String[] powiatNames     = null;
    private static transient String[] countryNames    = null;

    private static transient boolean  buttonsHidden   = false;
    private static transient boolean  favoritesHidden = false;

    public String                     mName;
    public short                      sortIndex;
    public short                      groupId;
    /**
     * Region code: -1 means none; values below 304 index the region array, 304 and above index the
     * country array after subtracting 304, and for type 1 the value indexes the country array
     * directly.
     */
    protected short                   mPowiat;
    protected int                     mData;
    /**
     * Selects how mData is decoded: types 0 and 3 share one bit layout with different offsets,
     * type 1 splits it into two 16-bit halves, and type 2 uses getCustomLatitude and
     * getCustomLongitude.
     */
    protected byte                    type;

    public CellPlace()
    {
    }

    /**
     * The next getPowiatName call reloads country names from resources; the region cache is kept.
     */
    public static void clearCountryNames()
    {
        countryNames = null;
    }

    public static void setFavoritesHidden(final boolean favoritesHidden)
    {
        CellPlace.favoritesHidden = favoritesHidden;
    }

    public static void setButtonsHidden(final boolean hidden)
    {
        CellPlace.buttonsHidden = hidden;
    }

    @Override
    public boolean equals(final Object o)
    {
        // Accepts any CellPlace subclass; sortIndex and groupId are not compared, and mName must
        // not be null.
        if(o == null || !(o instanceof CellPlace))
        {
            return false;
        }

        final CellPlace other = (CellPlace) o;
        return mData == other.mData && mPowiat == other.mPowiat && type == other.type && mName
                .equals(other.mName);
    }

    @Override
    public int hashCode()
    {
        int result = 17;

        result = result * 31 + mPowiat;
        result = result * 31 + mName.hashCode();
        result = result * 31 + mData;
        // These constant terms take the place of the custom coordinates that CellPlaceNormal mixes
        // in, so both classes use the same formula.
        result = result * 31 + Double.valueOf(0.0).hashCode();
        result = result * 31 + Double.valueOf(0.0).hashCode();
        result = result * 31 + type;

        return result;
    }

    public short getPowiatShort()
    {
        return mPowiat;
    }

    public String getPowiatName(final Context ctx)
    {
        if(mPowiat == -1)
        {
            return "";
        }
        else if(mPowiat >= 304 || type == 1)
        {
            if(countryNames == null)
            {
                countryNames = ctx.getResources().getStringArray(R.array.COUNTRIES);
            }

            if(type == 1)
            {
                return countryNames[mPowiat];
            }
            // Example: mPowiat 310 with type 0 returns countryNames[6], or an empty string if the
            // array has six or fewer entries.
            return mPowiat - 304 < countryNames.length ? countryNames[mPowiat - 304] : "";
        }
        else
        {
            if(powiatNames == null)
            {
                powiatNames = ctx.getResources().getStringArray(R.array.POWIATY);
            }
            return mPowiat < powiatNames.length ? powiatNames[mPowiat] : "";
        }
    }

    public int getLatLonData()
    {
        return mData;
    }

    public int getType()
    {
        return type;
    }

    public double getCustomLatitude()
    {
        return 0;
    }

    public double getCustomLongitude()
    {
        return 0;
    }

    // Latitude and longitude are packed into mData; the layout depends on the type
    public double getLatitude()
    {
        switch(type)
        {
        case 0:
            // The int is widened to long and masked to 32 bits first, so a negative mData still
            // shifts as unsigned. Example for type 0 with mData 0x00020004: bits 17 and up give 1,
            // so latitude is 49157 / 1000 = 49.157.
            return (49156 + ((mData & 0xFFFE0000L) >> 17)) / 1000D;
        case 1:
            // Type 1 keeps latitude in thousandths in the top 16 bits; mData 0xC3500000 gives
            // 0xC350 = 50000, so latitude is 50.0.
            return ((mData & 0xFFFF0000L) >> 16) / 1000D;
        case 2:
            return getCustomLatitude();
        case 3:
            return (44000 + ((mData & 0xFFFE0000L) >> 17)) / 1000D;
        }
        return 0;
    }

    public double getLongitude()
    {
        switch(type)
        {
        case 0:
            // Bits 2 to 16 hold the longitude offset, and bits 0 and 1 are not read; mData
            // 0x00020004 gives 1, so longitude is 14145 / 1000 = 14.145.
            return (14144 + ((mData & 0x1FFFC) >> 2)) / 1000D;
        case 1:
            return (mData & 0x0000FFFF) / 1000D;
        case 2:
            return getCustomLongitude();
        case 3:
            return (9000 + ((mData & 0x1FFFC) >> 2)) / 1000D;
        }
        return 0;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.cell_place;
    }

    @Override
    public int[] getTextViewIds()
    {
        return new int[] { R.id.cell_textview_place_name, R.id.cell_textview_place_powiat };
    }

    @Override
    public int[] getClickableIds()
    {
        return new int[] { R.id.layout_favorite, R.id.imageview_edit_name, R.id.imageview_more_info };
    }

    @Override
    public Object getValue(final Context ctx, final int id)
    {
        switch(id)
        {
        case R.id.cell_textview_place_name:
            return mName;
        case R.id.cell_textview_place_powiat:
            return getPowiatName(ctx);
        }
        return null;
    }

    @Override
    public void initViews(final View v)
    {

    }

    @Override
    public void clearViews(final View v)
    {
        final ImageView favoriteView = (ImageView) v.findViewById(R.id.cell_imageview_favorite);
        // When stars are shown, the image reflects whether PlaceStore reports this place as a
        // favourite.
        if(favoritesHidden)
        {
            favoriteView.setVisibility(View.GONE);
        }
        else
        {
            favoriteView.setVisibility(View.VISIBLE);

            if(PlaceStore.getInstance(v.getContext()).isFavPlace(this))
            {
                favoriteView.setImageResource(R.drawable.meteo_btn_rating_star_on_normal_holo_light);
            }
            else
            {
                favoriteView.setImageResource(R.drawable.meteo_btn_rating_star_off_normal_holo_light);
            }
        }

        final View buttonsContainer = v.findViewById(R.id.layout_buttons_place_container);
        if(buttonsHidden)
        {
            buttonsContainer.setVisibility(View.GONE);
        }
        else
        {
            buttonsContainer.setVisibility(View.VISIBLE);

            final View editNameView = v.findViewById(R.id.imageview_edit_name);
            // Only type 2 places offer name editing.
            if(type == 2)
            {
                editNameView.setVisibility(View.VISIBLE);
            }
            else
            {
                editNameView.setVisibility(View.GONE);
            }
        }

        final TextView placeNameView = (TextView) v.findViewById(R.id.cell_textview_place_name);
        // Without a region, the region view is removed and the name may use two lines; both
        // branches set every property so that no earlier state of the view carries over.
        if(mPowiat == -1)
        {
            v.findViewById(R.id.cell_textview_place_powiat).setVisibility(View.GONE);

            placeNameView.setSingleLine(false);
            placeNameView.setMaxLines(2);
        }
        else
        {
            v.findViewById(R.id.cell_textview_place_powiat).setVisibility(View.VISIBLE);

            placeNameView.setSingleLine(true);
            placeNameView.setMaxLines(1);
        }
    }
}
