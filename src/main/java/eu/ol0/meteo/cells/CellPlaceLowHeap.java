/*
 * Place stored only as packed data, with no separate coordinate fields. The first constructor
 * fixes the type at 3, and the second accepts any type, which decides how CellPlace decodes mData.
 */
package eu.ol0.meteo.cells;

public class CellPlaceLowHeap extends CellPlace
{
    public CellPlaceLowHeap(final String mName, final short sortIndex, final short groupId,
            final short mPowiat, final int mData)
    {
        this.mName = mName;
        this.sortIndex = sortIndex;
        this.groupId = groupId;
        this.mPowiat = mPowiat;
        this.mData = mData;
        type = 3;
    }

    public CellPlaceLowHeap(final String mName, final short sortIndex, final short groupId,
            final short mPowiat, final int mData, final byte type)
    {
        this.mName = mName;
        this.sortIndex = sortIndex;
        this.groupId = groupId;
        this.mPowiat = mPowiat;
        this.mData = mData;
        this.type = type;
    }
}
