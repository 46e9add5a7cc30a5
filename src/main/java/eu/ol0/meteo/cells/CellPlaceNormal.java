/*
 * Place defined by an explicit latitude and longitude held as doubles. It is always type 2, with
 * region code and packed data both set to -1, so CellPlace reads its coordinates through the
 * overridden getCustomLatitude and getCustomLongitude.
 */
package eu.ol0.meteo.cells;

public class CellPlaceNormal extends CellPlace
{
    protected double mCustomLat;
    protected double mCustomLon;

    public CellPlaceNormal(final String mName, final double mCustomLat, final double mCustomLon)
    {
        this.mName = mName;
        mPowiat = -1;
        mData = -1;
        type = 2;

        this.mCustomLat = mCustomLat;
        this.mCustomLon = mCustomLon;
    }

    @Override
    public boolean equals(final Object o)
    {
        // Unlike CellPlace.equals, this requires the other object to be a CellPlaceNormal and also
        // compares both coordinates with ==.
        if(o == null || !(o instanceof CellPlaceNormal))
        {
            return false;
        }

        final CellPlaceNormal other = (CellPlaceNormal) o;
        return mData == other.mData && mPowiat == other.mPowiat && type == other.type &&
                mCustomLat == other.mCustomLat && mCustomLon == other.mCustomLon && mName.equals(other
                .mName);
    }

    @Override
    public double getCustomLatitude()
    {
        return mCustomLat;
    }

    @Override
    public double getCustomLongitude()
    {
        return mCustomLon;
    }

    @Override
    public int hashCode()
    {
        int result = 17;

        result = result * 31 + mPowiat;
        result = result * 31 + mName.hashCode();
        result = result * 31 + mData;
        // The coordinates replace the two constant terms of CellPlace.hashCode, so the formula
        // otherwise matches.
        result = result * 31 + Double.valueOf(mCustomLat).hashCode();
        result = result * 31 + Double.valueOf(mCustomLon).hashCode();
        result = result * 31 + type;

        return result;
    }
}
